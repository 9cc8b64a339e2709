package com.fr.chart.chartattr;

import com.fr.chart.chartdata.TopDefinition;

/**
 * Upgrades of chart data read from templates of old versions.
 */
public final class ChartXMLUtils {

    private ChartXMLUtils() {
    }

    /**
     * The definition a chart of a 6.5-format template takes: that format kept the definitions in
     * the same form as now, so the definition read is the chart's as it is; a template without
     * one leaves the chart without data definition.
     *
     * @param chart      the chart the definition belongs to
     * @param definition the definition read, or null
     * @return the chart's definition, or null
     */
    public static TopDefinition deal65XMLDefinition(Chart chart, TopDefinition definition) {
        // Returns the very object it was given; null stays null, which leaves the chart without a
        // data definition.
        return definition;
    }
}
