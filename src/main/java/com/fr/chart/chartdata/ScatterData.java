package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Scatter data: per series, the x and y of each point. Registered under the mark "ScatterData".
 */
public interface ScatterData extends ChartData {

    /**
     * Fills the data; row i of each array belongs to series i.
     *
     * @param names the series names
     * @param x     the x values
     * @param y     the y values
     */
    void initsData(Object[] names, Object[][] x, Object[][] y);
}
