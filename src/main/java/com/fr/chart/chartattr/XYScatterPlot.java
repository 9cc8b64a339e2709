package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

/**
 * A scatter plot: each point of a series stands at (x, y) on two value axes. The points are
 * drawn as bubbles of one small size.
 */
public class XYScatterPlot extends BubblePlot {

    private static final long serialVersionUID = 1L;
    private static final int POINT_PIXEL = 8;
    private static final double EMPTY_RANGE = 10d;

    public XYScatterPlot() {
        setMaxBubblePixel(POINT_PIXEL);
    }

    /**
     * One series per scatter series, one point of size 1 per (x, y).
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        if (!(data instanceof ScatterChartData)) {
            return;
        }
        ScatterChartData sdata = (ScatterChartData) data;
        for (int i = 0; i < sdata.getSeriesCount(); i++) {
            DataSeries ds = createDataSeries(i);
            ds.setSeriesName(sdata.getSeriesName(i));
            plotGlyph.addSeries(ds);
            for (int j = 0; j < sdata.getPointCount(i); j++) {
                DataPoint4Bubble dp = new DataPoint4Bubble();
                dp.setSeriesIndex(i);
                dp.setCategoryIndex(j);
                dp.setSeriesName(sdata.getSeriesName(i));
                Number x = sdata.getX(i, j);
                Number y = sdata.getY(i, j);
                dp.setValueIsNull(x == null || y == null);
                dp.setX(x == null ? 0 : x.doubleValue());
                dp.setValue(y == null ? 0 : y.doubleValue());
                dp.setSizeValue(1);
                ds.addDataPoint(dp);
            }
        }
        createDataPointLabel(plotGlyph);
    }

    protected double[] range(ChartData data, boolean isX) {
        double min = 0d;
        double max = 0d;
        if (data instanceof ScatterChartData) {
            ScatterChartData sdata = (ScatterChartData) data;
            for (int i = 0; i < sdata.getSeriesCount(); i++) {
                for (int j = 0; j < sdata.getPointCount(i); j++) {
                    Number n = isX ? sdata.getX(i, j) : sdata.getY(i, j);
                    if (n != null) {
                        min = Math.min(min, n.doubleValue());
                        max = Math.max(max, n.doubleValue());
                    }
                }
            }
        }
        if (max == min) {
            max += EMPTY_RANGE;
        }
        return new double[]{min, max};
    }

    public ChartData createNullChartData() {
        ScatterChartData data = new ScatterChartData();
        data.initsData(new Object[]{""}, new Object[][]{{""}}, new Object[][]{{""}});
        return data;
    }

    public ChartData defaultChartData() {
        ScatterChartData data = new ScatterChartData();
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
