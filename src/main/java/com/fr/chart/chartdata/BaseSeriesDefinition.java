package com.fr.chart.chartdata;

/**
 * A series of a report data definition: its name and its value formula or cell reference.
 */
public interface BaseSeriesDefinition {

    /**
     * @return the series name (text or formula)
     */
    Object getSeriesName();

    /**
     * @return the value (formula or cell reference)
     */
    Object getValue();
}
