package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.GanttPlot;
import com.fr.chart.chartattr.Plot;

/**
 * Gantt charts: planned and real spans of items over steps.
 */
public class GanttChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Gantt";
    }

    public Chart[] getChartTypes() {
        // One sub-type only; the preset is a default Gantt plot in a chart.
        return charts(new Plot[]{new GanttPlot()});
    }
}
