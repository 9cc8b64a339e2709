/*
 * Offers the bubble kind: getChartTypes hands a single default BubblePlot to charts, so the kind
 * has one preset.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.BubblePlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Bubble charts.
 */
public class BubbleChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Bubble";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new BubblePlot()});
    }
}
