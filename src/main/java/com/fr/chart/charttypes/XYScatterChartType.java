/*
 * Offers the scatter kind: getChartTypes hands a single default XYScatterPlot to charts, so this
 * kind has exactly one preset.
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartattr.XYScatterPlot;

/**
 * Scatter charts: points at (x, y).
 */
public class XYScatterChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_XYScatter";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new XYScatterPlot()});
    }
}
