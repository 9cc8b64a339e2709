package com.fr.base.chart;

/**
 * The name of a chart type together with its position in the list of chart types.
 */
public interface BaseChartNameInt {

    /**
     * The shown name of the chart type.
     *
     * @return the name
     */
    String getName();

    /**
     * The position of the chart type in the list of chart types.
     *
     * @return the position
     */
    int getIndex();
}
