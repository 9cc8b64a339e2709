package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.RangePlot;
import com.fr.chart.chartattr.Plot;

/**
 * Range charts: bars from one value to another.
 */
public class RangeChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Range";
    }

    public Chart[] getChartTypes() {
        // One sub-type only; the preset is a default range plot in a chart.
        return charts(new Plot[]{new RangePlot()});
    }
}
