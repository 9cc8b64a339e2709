package com.fr.base.chart;

/**
 * Gives the chart types to code outside the chart package. The chart module registers its
 * implementation under the mark "BaseChartGetter".
 */
public abstract class BaseChartGetter {

    /**
     * The charts (sub types) of the chart type at a position.
     *
     * @param plotID the position of the chart type
     * @return the charts
     */
    public abstract BaseChart[] getChartTypes(int plotID);

    /**
     * The names of all chart types with their positions.
     *
     * @return the names
     */
    public abstract BaseChartNameInt[] getAllChartBaseNames();
}
