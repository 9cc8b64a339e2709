/*
 * Offers the funnel kind: getChartTypes hands a single default FunnelPlot to charts, giving
 * exactly one preset for this kind.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.FunnelPlot;
import com.fr.chart.chartattr.Plot;

/**
 * Funnel charts: slices from the largest value down.
 */
public class FunnelChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Funnel";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new FunnelPlot()});
    }
}
