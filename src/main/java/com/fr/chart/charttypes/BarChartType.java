/*
 * Offers the bar kind as three Bar2DPlot presets, all turned horizontal: a default plot, one built
 * with true, and another built with true that has a percentage y axis.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Bar charts: horizontal clustered, stacked and percent-stacked bars.
 */
public class BarChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Bar";
    }

    public Chart[] getChartTypes() {
        Bar2DPlot[] plots = {new Bar2DPlot(), new Bar2DPlot(true), new Bar2DPlot(true)};
        plots[2].getyAxis().setPercentage(true);
        // This runs after the percent setting and covers all three presets.
        for (int i = 0; i < plots.length; i++) {
            plots[i].setHorizontal(true);
        }
        return charts(plots);
    }
}
