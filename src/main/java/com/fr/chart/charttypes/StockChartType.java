package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.StockPlot;
import com.fr.chart.chartattr.Plot;

/**
 * Stock charts: candles of open, high, low and close prices.
 */
public class StockChartType extends AbstractChartType {

    protected String getNameKey() {
        return "FR-Chart-Type_Stock";
    }

    public Chart[] getChartTypes() {
        // One sub-type only; the preset is a default stock plot in a chart.
        return charts(new Plot[]{new StockPlot()});
    }
}
