/*
 * Builds a Gantt chart from GanttChartData on top of the category plot. For each item it turns the
 * data into five series through value(), which converts the four date cells to milliseconds and
 * passes progress through unchanged. valueRange scans only the date kinds to find the earliest and
 * latest time. createPlotGlyph uses that range for a new time axis glyph that replaces the y-axis
 * glyph set by installAxisGlyph. The legend is derived from the glyph's series count divided by
 * five, so series indexes must keep the item*5+kind layout used when adding them.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GanttPlotGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Gantt plot: per step (category, on the left) a bar for each item (series) from its planned
 * start to its planned end, and one from its real start to its real end, with its progress. The
 * glyph gets five series per item, in this order: planned start, planned end, real start, real
 * end (dates as milliseconds) and progress; a date that cannot be read is a null point.
 */
public class GanttPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;
    /** The number of series the glyph gets per item. */
    public static final int SERIES_PER_ITEM = 5;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is the span used when the
     * dates give no spread.
     */
    private static final double DAY = 24d * 60 * 60 * 1000;

    public GanttPlot() {
        getxAxis().setPosition(2);
        getyAxis().setPosition(3);
    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Data of any other type adds no series at all.
        if (!(data instanceof GanttChartData)) {
            return;
        }
        GanttChartData gdata = (GanttChartData) data;
        for (int item = 0; item < gdata.getSeriesCount(); item++) {
            for (int kind = 0; kind < SERIES_PER_ITEM; kind++) {
                // Series index is item * 5 + kind. For example, item 1, kind 2 (real start) gives
                // index 7, and its points carry the same index.
                DataSeries ds = createDataSeries(item * SERIES_PER_ITEM + kind);
                // All five series of an item carry the item's name, which createLegendItems later
                // reads from one of them.
                ds.setSeriesName(gdata.getItem(item));
                plotGlyph.addSeries(ds);
                for (int step = 0; step < gdata.getCategoryLabelCount(); step++) {
                    DataPoint dp = createDataPoint();
                    dp.setSeriesIndex(item * SERIES_PER_ITEM + kind);
                    dp.setCategoryIndex(step);
                    dp.setSeriesName(gdata.getItem(item));
                    dp.setCategoryName(gdata.getCategoryPresentLabel(step));
                    Number value = value(gdata, step, item, kind);
                    dp.setValueIsNull(value == null);
                    // A missing value is stored as 0. valueIsNull, not the 0, marks the point as
                    // absent.
                    dp.setValue(value == null ? 0 : value.doubleValue());
                    ds.addDataPoint(dp);
                }
            }
        }
    }

    private static Number value(GanttChartData gdata, int step, int item, int kind) {
        // Kind 4 is progress, returned as the data holds it with no date conversion.
        if (kind == SERIES_PER_ITEM - 1) {
            return gdata.getProgress(step, item);
        }
        // All four date cells are fetched on every call; the array is indexed by kind 0 to 3 in
        // the series order given above.
        Object[] dates = {gdata.getPlanStart(step, item), gdata.getPlanEnd(step, item),
                gdata.getRealStart(step, item), gdata.getRealEnd(step, item)};
        Date date = dates[kind] == null ? null : DateUtils.object2Date(dates[kind], false);
        // A readable date becomes its epoch milliseconds as a Long; a null cell or a failed
        // conversion gives null.
        return date == null ? null : Long.valueOf(date.getTime());
    }

    /**
     * From the earliest start to the latest end; one day when there is no date.
     */
    protected double[] valueRange(ChartData data, ChartAxisPosition pos, Axis axis, boolean isLog) {
        // The minimum starts at Double.MAX_VALUE and the maximum at -Double.MAX_VALUE, so the
        // first date sets both. If no date is found, min > max remains true.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        if (data instanceof GanttChartData) {
            GanttChartData gdata = (GanttChartData) data;
            for (int item = 0; item < gdata.getSeriesCount(); item++) {
                for (int step = 0; step < gdata.getCategoryLabelCount(); step++) {
                    // Kind 4 (progress) is left out so fractions are not mixed with millisecond
                    // times.
                    for (int kind = 0; kind < SERIES_PER_ITEM - 1; kind++) {
                        Number n = value(gdata, step, item, kind);
                        if (n != null) {
                            min = Math.min(min, n.doubleValue());
                            max = Math.max(max, n.doubleValue());
                        }
                    }
                }
            }
        }
        if (min > max) {
            return new double[]{0d, DAY};
        }
        // When every date is the same instant t, the range becomes [t, t + 86,400,000], so the
        // axis never has zero width.
        return min == max ? new double[]{min, min + DAY} : new double[]{min, max};
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GanttPlotGlyph glyph = new GanttPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        // installAxisGlyph sets the usual axes first; the y-axis glyph is then replaced below when
        // the y axis is a ValueAxis.
        installAxisGlyph(glyph, chartData);
        if (getyAxis() instanceof ValueAxis) {
            // The time axis spans the dates only (a value axis would stretch to 0) and shows days.
            RangeAxisGlyph time = ((ValueAxis) getyAxis()).createRangeAxisGlyph();
            time.setAxisType(Y_AXIS);
            // The position, axis and log flag passed here are not used by this class's valueRange.
            double[] range = valueRange(chartData, ChartAxisPosition.AXIS_LEFT, getyAxis(), false);
            time.initMinMaxValue(range[0], range[1]);
            time.setFormat(new SimpleDateFormat("MM-dd"));
            glyph.setyAxisGlyph(time);
        }
        return glyph;
    }

    /**
     * One legend item per item, drawn as its planned bar, not one per internal series.
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
        // Integer division: 10 series give 2 items, and a leftover that is not a multiple of five
        // is ignored.
        int items = plotGlyph == null ? 0 : plotGlyph.getSeriesSize() / SERIES_PER_ITEM;
        LegendItem[] ret = new LegendItem[items];
        Color[] colors = items == 0 ? null : plotGlyph.createColors4Series();
        for (int i = 0; i < items; i++) {
            // Index i * 5 + 1 is the item's planned-end series (6 for item 1). It gives the legend
            // its name and marker icon.
            DataSeries planned = plotGlyph.getSeries(i * SERIES_PER_ITEM + 1);
            ret[i] = new LegendItem(planned.getSeriesName());
            ret[i].setLineMarkerIcon(getLegendMarkerIcon(planned, colors));
        }
        return ret;
    }

    public ChartData createNullChartData() {
        GanttChartData data = new GanttChartData();
        // Empty data: one category, one item and one empty cell in each array, all as empty text.
        data.initsData(new Object[]{""}, new Object[][]{{""}}, new Object[][]{{""}}, new Object[][]{{""}},
                new Object[][]{{""}}, new Object[][]{{""}}, new Object[]{""});
        return data;
    }

    public ChartData defaultChartData() {
        GanttChartData data = new GanttChartData();
        // Sample data has two steps labelled 1 and 2 and one item A. Each row of the date and
        // progress arrays is one step's cell for that item, given as text that value() converts.
        data.initsData(new Object[]{"1", "2"},
                new Object[][]{{"2024-01-01"}, {"2024-01-05"}}, new Object[][]{{"2024-01-06"}, {"2024-01-12"}},
                new Object[][]{{"2024-01-02"}, {"2024-01-06"}}, new Object[][]{{"2024-01-07"}, {"2024-01-10"}},
                new Object[][]{{"1"}, {"0.6"}}, new Object[]{"A"});
        return data;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Gantt");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GanttPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.GANTT;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written inside a CategoryPlot element rather than one of its own. No readXML is defined
        // here, so reading is left to the parent.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        // Adds no fields to compare beyond the parent's, only the class check.
        return obj instanceof GanttPlot && super.equals(obj);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        // Exact class match only.
        return GanttPlot.class.equals(plotClass);
    }
}
