/*
 * Offers the meter kind: getChartTypes hands a single default MeterPlot to charts, so the kind has
 * one preset.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.MeterPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Meter (gauge) charts.
 */
public class MeterChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Meter";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new MeterPlot()});
    }
}
