package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Stock data: per category (day), the open, high, low and close prices and the volume.
 * Registered under the mark "StockData".
 */
public interface StockData extends ChartData {

    /**
     * Fills the data; element i of each array belongs to category i.
     *
     * @param categories the categories
     * @param open       the opening prices
     * @param high       the highest prices
     * @param low        the lowest prices
     * @param close      the closing prices
     * @param volume     the volumes
     */
    void initsData(Object[] categories, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volume);

    /**
     * Sets the names of the five values.
     *
     * @param label the names, null for the default names
     */
    void initLabels(StockLabel label);
}
