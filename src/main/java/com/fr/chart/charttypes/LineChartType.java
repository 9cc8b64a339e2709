/*
 * Offers the line kind with two presets: a default LinePlot and a second LinePlot with
 * setCurve(true).
 */
package com.fr.chart.charttypes;

import com.fr.chart.chartattr.LinePlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Line charts: straight and curved lines.
 */
public class LineChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Line";
    }

    public Chart[] getChartTypes() {
        LinePlot curve = new LinePlot();
        // Only the second plot is curved, and the first keeps its defaults.
        curve.setCurve(true);
        return charts(new Plot[]{new LinePlot(), curve});
    }
}
