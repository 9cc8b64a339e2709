package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * A Gantt chart: the steps are the categories, and each item has five series in this order:
 * planned start, planned end, real start, real end (times in milliseconds on the value axis)
 * and progress. For each step and item a bar spans the planned time in the upper half of the
 * item's room and one the real time in the lower half; the real bar is as long as its progress
 * (0..1) says when a progress is given.
 */
public class GanttPlotGlyph extends CategoryPlotGlyph {

    /** The number of series per item. */
    public static final int SERIES_PER_ITEM = 5;
    private static final double BAR_SHARE = 0.8;

    public GanttPlotGlyph() {
    }

    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        if (x == null || y == null || x.getBounds() == null || y.getBounds() == null) {
            return;
        }
        boolean across = isCategoryHorizontal();
        // Integer division, so series past the last full group of five are ignored.
        int items = getSeriesSize() / SERIES_PER_ITEM;
        Color[] colors = createColors4Series();
        clearDrawImpls();
        for (int k = 0; k < items; k++) {
            int first = k * SERIES_PER_ITEM;
            int steps = getSeries(first).getDataPointCount();
            for (int c = 0; c < steps; c++) {
                // Steps outside the category axis range get no bar.
                if (c < x.getMinValue() || c >= x.getMaxValue()) {
                    continue;
                }
                Point2D unitStart = pointInPlot(x, c);
                Point2D unitEnd = pointInPlot(x, c + 1);
                double unit = across ? unitEnd.getX() - unitStart.getX() : unitEnd.getY() - unitStart.getY();
                // The bars fill 80% of the category, with 10% left at each side. Unit 100 with 2
                // items gives a room of 40, so the items start at 10 and 50.
                double room = unit * BAR_SHARE / items;
                double along = (across ? unitStart.getX() : unitStart.getY()) + unit * (1 - BAR_SHARE) / 2 + k * room;
                DataPoint progress = point(first + 4, c);
                // A missing or null progress shows the full real span. Otherwise progress is
                // clamped to 0..1.
                double share = progress == null || progress.isValueIsNull() ? 1 : Math.max(0, Math.min(1, progress.getValue()));
                // Each bar takes half of the item's room: planned first, then real.
                bar(point(first, c), point(first + 1, c), y, along, room / 2, across, 1, colors);
                bar(point(first + 2, c), point(first + 3, c), y, along + room / 2, room / 2, across, share, colors);
            }
        }
    }

    /**
     * Gives the end point a bar from the start's time to a share of the way to the end's time.
     */
    private void bar(DataPoint start, DataPoint end, AxisGlyph y, double along, double width,
                     boolean across, double share, Color[] colors) {
        if (start == null || end == null || start.isValueIsNull() || end.isValueIsNull()) {
            return;
        }
        // Start 1000, end 3000 and share 0.5 give a bar from 1000 to 2000. The bar belongs to the
        // end point.
        double to = start.getValue() + (end.getValue() - start.getValue()) * share;
        setBar(end, y, start.getValue(), to, along, width, across, colors);
    }

    public boolean equals(Object obj) {
        return obj instanceof GanttPlotGlyph && super.equals(obj);
    }

    public int hashCode() {
        return super.hashCode();
    }
}
