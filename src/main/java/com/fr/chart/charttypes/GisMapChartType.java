package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.GisMapPlot;
import com.fr.chart.chartattr.Plot;

/**
 * GIS map charts: values at places on a web map (Baidu or Google).
 */
public class GisMapChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_GisMap";
    }

    public Chart[] getChartTypes() {
        GisMapPlot google = new GisMapPlot();
        google.setUseGoogle(true);
        // The default plot comes first as the main sub-type; only the second has useGoogle set.
        return charts(new Plot[]{new GisMapPlot(), google});
    }
}
