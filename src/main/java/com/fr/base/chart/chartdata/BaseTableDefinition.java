package com.fr.base.chart.chartdata;

import com.fr.script.Calculator;

/**
 * A data definition whose data comes from a table data (data set).
 */
public interface BaseTableDefinition extends TopDefinitionProvider {

    /**
     * Computes the chart data from the table data, with the top-N settings applied.
     *
     * @param calculator the calculator that gives the data set its parameters
     * @return the chart data, or null when there is none
     */
    ChartData calcu4ChartData(Calculator calculator);
}
