package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Gantt data: per step, the planned and real start and end of each item and its progress.
 * Registered under the mark "GanttData".
 */
public interface GanttData extends ChartData {

    /**
     * Fills the data; row i of each array belongs to step i, column j to item j.
     *
     * @param steps      the steps
     * @param planStart  the planned starts
     * @param planEnd    the planned ends
     * @param realStart  the real starts
     * @param realEnd    the real ends
     * @param progress   the progress of each item
     * @param items      the items
     */
    void initsData(Object[] steps, Object[][] planStart, Object[][] planEnd, Object[][] realStart,
                   Object[][] realEnd, Object[][] progress, Object[] items);
}
