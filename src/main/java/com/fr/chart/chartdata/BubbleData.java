package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Bubble data: per series, the x, y and size of each bubble. Registered under the mark "BubbleData".
 */
public interface BubbleData extends ChartData {

    /**
     * Fills the data; row i of each array belongs to series i.
     *
     * @param names the series names
     * @param x     the x values
     * @param y     the y values
     * @param size  the bubble sizes
     */
    void initsData(Object[] names, Object[][] x, Object[][] y, Object[][] size);
}
