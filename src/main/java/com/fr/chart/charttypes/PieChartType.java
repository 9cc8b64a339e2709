package com.fr.chart.charttypes;

import com.fr.chart.chartattr.PiePlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;

/**
 * Pie charts: a plain pie and the two composite pies that gather the small shares into a second
 * pie or a bar.
 */
public class PieChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Pie";
    }

    public Chart[] getChartTypes() {
        // The sub-types in order are the plain pie, then the plots built with 2 and 3.
        return charts(new Plot[]{new PiePlot(), new PiePlot(2), new PiePlot(3)});
    }
}
