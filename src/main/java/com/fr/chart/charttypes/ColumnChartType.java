package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Bar3DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Column charts: clustered, stacked and percent-stacked columns, and clustered and stacked 3D columns.
 */
public class ColumnChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Column";
    }

    public Chart[] getChartTypes() {
        Bar2DPlot percent = new Bar2DPlot(true);
        percent.getyAxis().setPercentage(true);
        // The order is the sub-type order: clustered, stacked and percent-stacked 2D, then
        // clustered and stacked 3D.
        return charts(new Plot[]{new Bar2DPlot(), new Bar2DPlot(true), percent, new Bar3DPlot(), new Bar3DPlot(true)});
    }
}
