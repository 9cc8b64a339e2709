/*
 * Offers the donut kind: getChartTypes hands a single default DonutPlot to charts, so the kind has
 * one preset.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.DonutPlot;
import com.fr.chart.chartattr.Plot;

/**
 * Donut charts: pies with a hole.
 */
public class DonutChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Donut";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new DonutPlot()});
    }
}
