package com.fr.chart.chartdata;

/**
 * The titled values of one map area. Registered under the mark "BaseMapAreaValue".
 */
public interface BaseMapAreaValue {

    /**
     * Adds a titled value.
     *
     * @param value the value
     */
    void addTitleValue(BaseMapTitleValue value);
}
