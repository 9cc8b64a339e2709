package com.fr.chart.charttypes;

import com.fr.chart.chartattr.MapPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Map charts: areas of an SVG map coloured by their values.
 */
public class MapChartType extends AbstractChartType {

    protected String getNameKey() {
        // This key uses the FR-Chart-Map_ prefix, not FR-Chart-Type_ like the other kinds.
        return "FR-Chart-Map_Map";
    }

    public Chart[] getChartTypes() {
        return charts(new Plot[]{new MapPlot()});
    }
}
