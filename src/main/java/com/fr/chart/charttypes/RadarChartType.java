/*
 * Offers the radar kind: getChartTypes hands one default RadarPlot to charts, giving the kind one
 * preset.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Radar charts.
 */
public class RadarChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Radar";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new RadarPlot()});
    }
}
