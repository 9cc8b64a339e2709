/*
 * Offers the area kind with two presets: a default area plot and a second one whose y axis shows
 * percentages.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.AreaPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Area charts: stacked and percent-stacked areas.
 */
public class AreaChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Area";
    }

    public Chart[] getChartTypes() {
        AreaPlot percent = new AreaPlot();
        // Only the second preset gets the percentage axis.
        percent.getyAxis().setPercentage(true);
        return charts(new Plot[]{new AreaPlot(), percent});
    }
}
