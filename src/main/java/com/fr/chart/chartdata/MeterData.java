package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Meter data: a name and a value per meter. Registered under the mark "MeterData".
 */
public interface MeterData extends ChartData {

    /**
     * Fills the data.
     *
     * @param names  the meter names
     * @param values the values, one per name
     */
    void initsData(Object[] names, Object[] values);
}
