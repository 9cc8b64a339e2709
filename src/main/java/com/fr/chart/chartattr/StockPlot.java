/*
 * Stock (candlestick) plot over StockChartData. addSeries2PlotGlyph turns the open, high, low and
 * close columns into four series with one point per category. valueRange sets the value axis from
 * the lowest low to the highest high. Data of any other kind adds no series and gets the fallback
 * range 0 to 10. createPlotGlyph installs the common settings and axes, then sets the category
 * axis to draw between ticks.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartdata.StockLabel;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.StockPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * A stock plot: a candle per category from its open, high, low and close prices. The glyph
 * gets four series in that order, one point per category.
 */
public class StockPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;
    /**
     * Fixes the order of the series handed to the glyph; index k here is both the series index and
     * the data kind read for it.
     */
    private static final int[] KINDS = {StockChartData.OPEN, StockChartData.HIGH, StockChartData.LOW, StockChartData.CLOSE};
    /**
     * Span added when the data gives a single price level or none, so the value axis never has
     * zero width.
     */
    private static final double EMPTY_RANGE = 10d;

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        if (!(data instanceof StockChartData)) {
            return;
        }
        StockChartData sdata = (StockChartData) data;
        StockLabel label = sdata.getStockLabel();
        // Names follow the order of KINDS, so names[k] labels series k.
        String[] names = {label.getOpenLabel(), label.getHighLabel(), label.getLowLabel(), label.getCloseLabel()};
        for (int k = 0; k < KINDS.length; k++) {
            DataSeries ds = createDataSeries(k);
            ds.setSeriesName(names[k]);
            plotGlyph.addSeries(ds);
            for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
                DataPoint dp = createDataPoint();
                dp.setSeriesIndex(k);
                dp.setCategoryIndex(j);
                dp.setSeriesName(names[k]);
                dp.setCategoryName(sdata.getCategoryPresentLabel(j));
                Number value = sdata.getValue(KINDS[k], j);
                // A missing price still gets a point, flagged as null with value 0, so every
                // series keeps one point per category index.
                dp.setValueIsNull(value == null);
                dp.setValue(value == null ? 0 : value.doubleValue());
                ds.addDataPoint(dp);
            }
        }
        createDataPointLabel(plotGlyph);
    }

    /**
     * From the lowest low to the highest high.
     */
    protected double[] valueRange(ChartData data, ChartAxisPosition pos, Axis axis, boolean isLog) {
        // Starting from the opposite extremes lets the first non-null low and high replace them;
        // if no low or no high is found, min stays above max.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        if (data instanceof StockChartData) {
            StockChartData sdata = (StockChartData) data;
            for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
                Number low = sdata.getValue(StockChartData.LOW, j);
                Number high = sdata.getValue(StockChartData.HIGH, j);
                if (low != null) {
                    min = Math.min(min, low.doubleValue());
                }
                if (high != null) {
                    max = Math.max(max, high.doubleValue());
                }
            }
        }
        // No usable range. Examples: every low and high is null, the data is not stock data, or
        // only lows (or only highs) are present. In each case min is left above max, and 0 to 10
        // is returned.
        if (min > max) {
            return new double[]{0d, EMPTY_RANGE};
        }
        // A single price level, for example one category with low 30 and high 30, gives 30 to 40
        // instead of an empty range.
        return min == max ? new double[]{min, min + EMPTY_RANGE} : new double[]{min, max};
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        StockPlotGlyph glyph = new StockPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        glyph.getxAxisGlyph().setDrawBetweenTick(true);
        return glyph;
    }

    public ChartData createNullChartData() {
        StockChartData data = new StockChartData();
        // One blank entry per array gives a placeholder with a single empty category.
        data.initsData(new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""}, new Object[]{""});
        return data;
    }

    public ChartData defaultChartData() {
        StockChartData data = new StockChartData();
        data.initsData(new Object[]{"1", "2", "3", "4"},
                new Object[]{"30", "34", "31", "38"}, new Object[]{"36", "37", "39", "42"},
                new Object[]{"28", "30", "29", "35"}, new Object[]{"34", "31", "38", "40"},
                new Object[]{"100", "120", "90", "150"});
        return data;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Stock");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof StockPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.STOCK;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Uses the shared CategoryPlot tag, as the range plot does, so the element name is the
        // same for both.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof StockPlot && super.equals(obj);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return StockPlot.class.equals(plotClass);
    }
}
