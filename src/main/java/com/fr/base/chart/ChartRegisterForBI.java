package com.fr.base.chart;

/**
 * What an analysis module registers about the charts it can draw on the page. Until such a
 * module registers, dynamic (canvas) charts are not used and charts are sent as images.
 */
public class ChartRegisterForBI {

    /**
     * Volatile, so a registration made on one thread is seen by request threads without locking.
     */
    private static volatile boolean supportDynamicChart = false;

    private ChartRegisterForBI() {
    }

    /**
     * Registers whether dynamic (canvas) charts may be drawn on the page.
     *
     * @param support true to allow them
     */
    public static void setSupportDynamicChart(boolean support) {
        supportDynamicChart = support;
    }

    /**
     * Whether dynamic (canvas) charts may be drawn on the page.
     *
     * @return true when a module registered them
     */
    public static boolean isSupportDynamicChart() {
        return supportDynamicChart;
    }
}
