package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Category/series data: a value for each series and category, with optional second and third
 * category levels. The class behind it is registered under the mark "NormalData".
 */
public interface NormalData extends ChartData {

    /**
     * Fills the data.
     *
     * @param categories the category labels
     * @param series     the series names
     * @param values     one row of values per series, one value per category
     */
    void initsData(Object[] categories, Object[] series, Object[][] values);

    /**
     * Sets the second category level (each label covers an equal run of categories).
     *
     * @param cates the labels
     */
    void setSecondCates(Object[] cates);

    /**
     * Sets the third category level (each label covers an equal run of categories).
     *
     * @param cates the labels
     */
    void setThirdCates(Object[] cates);
}
