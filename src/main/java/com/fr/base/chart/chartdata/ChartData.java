package com.fr.base.chart.chartdata;

/**
 * The data a chart is drawn from, as computed by a data definition (from report cells or a
 * table data) or given as a plot's default data.
 */
public interface ChartData {

    /**
     * The number of category labels.
     *
     * @return the category count
     */
    int getCategoryLabelCount();

    /**
     * The category label at an index as it is shown (after any present was applied).
     *
     * @param index the category index
     * @return the shown label, or null when there is none
     */
    String getCategoryPresentLabel(int index);

    /**
     * The number of series.
     *
     * @return the series count
     */
    int getSeriesCount();
}
