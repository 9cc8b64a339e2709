package com.fr.chart.base;

/**
 * The chart kinds a plot belongs to (what a chart-type chooser groups plots by).
 */
public enum ChartTypeValueCollection {
    /**
     * values() lists the kinds in this order.
     */
    COLUMN, BAR, LINE, AREA, PIE, RADAR, BUBBLE, METER, MAP, COMB, SCATTER, STOCK, RANGE, GANTT, DONUT, GIS, FUNNEL
}
