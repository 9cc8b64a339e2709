package com.fr.chart.charttypes;

import com.fr.chart.chartattr.CustomPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Combined charts: bars, lines and areas in one plot.
 */
public class CustomChartType extends AbstractChartType {

    protected String getNameKey() {
        return "ChartF-Comb_Chart";
    }

    public Chart[] getChartTypes() {
        // One sub-type only; the combined plot itself mixes the bar, line and area series.
        return charts(new Plot[]{new CustomPlot()});
    }
}
