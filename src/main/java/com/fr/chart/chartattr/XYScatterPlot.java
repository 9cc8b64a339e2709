package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.general.Inter;

/**
 * A scatter plot: each point of a series stands at (x, y) on two value axes. The points are
 * drawn as bubbles of one small size.
 */
public class XYScatterPlot extends BubblePlot {

    private static final long serialVersionUID = 1L;
    /**
     * The size, in pixels, of every point.
     */
    private static final int POINT_PIXEL = 8;

    public XYScatterPlot() {
        // Every point is a bubble of at most this size, so it shows as a small dot.
        setMaxBubblePixel(POINT_PIXEL);
    }

    /**
     * @return the data as the points of this plot (scatter data), null when this plot draws none of it
     */
    protected ScatterChartData xyData(ChartData data) {
        // BubbleChartData extends ScatterChartData, so it has to be excluded explicitly; bubble
        // data gives null here.
        return data instanceof ScatterChartData && !(data instanceof BubbleChartData) ? (ScatterChartData) data : null;
    }

    public ChartData createNullChartData() {
        ScatterChartData data = new ScatterChartData();
        // One empty series with one empty point.
        data.initsData(new Object[]{""}, new Object[][]{{""}}, new Object[][]{{""}});
        return data;
    }

    public ChartData defaultChartData() {
        ScatterChartData data = new ScatterChartData();
        // Row i of x and y belongs to series i, e.g. the first point of "N" is at (10, 30).
        data.initsData(new Object[]{"N", "C"},
                new Object[][]{{"10", "25", "40", "55"}, {"15", "30", "45", "60"}},
                new Object[][]{{"30", "55", "45", "70"}, {"20", "35", "60", "50"}});
        return data;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_XYScatter");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof XYScatterPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.SCATTER;
    }

    public boolean equals(Object obj) {
        return obj instanceof XYScatterPlot && super.equals(obj);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return XYScatterPlot.class.equals(plotClass);
    }
}
