package com.fr.base.chart;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;

/**
 * One chart of a chart collection: its plot and its data definition.
 */
public interface BaseChart {

    /**
     * The data definition of this chart.
     *
     * @return the definition, or null when the chart has none
     */
    TopDefinitionProvider getFilterDefinition();

    /**
     * Empty data of the kind this chart's plot draws, used when the definition gives none.
     *
     * @return the empty data
     */
    ChartData createNullChartData();

    /**
     * Lays the chart out with the given data.
     *
     * @param data the data to draw
     * @return the laid out chart
     */
    BaseChartGlyph createGlyph(ChartData data);
}
