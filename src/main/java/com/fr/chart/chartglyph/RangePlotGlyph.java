package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A range chart: the series go in pairs (from, to); for each pair and category a bar spans from
 * the first value to the second, the pairs of one category side by side. The bar is the "to"
 * point's shape.
 */
public class RangePlotGlyph extends CategoryPlotGlyph {

    /** The share of a category's room the bars take. */
    private static final double BAR_SHARE = 0.7;

    public RangePlotGlyph() {
    }

    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        if (x == null || y == null || x.getBounds() == null || y.getBounds() == null) {
            return;
        }
        boolean across = isCategoryHorizontal();
        int pairs = getSeriesSize() / 2;
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int c = 0; c < ds.getDataPointCount(); c++) {
                ds.getDataPoint(c).setDrawImpl(null);
            }
        }
        for (int k = 0; k < pairs; k++) {
            DataSeries from = getSeries(2 * k);
            DataSeries to = getSeries(2 * k + 1);
            int count = Math.min(from.getDataPointCount(), to.getDataPointCount());
            for (int c = 0; c < count; c++) {
                DataPoint start = from.getDataPoint(c);
                DataPoint end = to.getDataPoint(c);
                int category = end.getCategoryIndex();
                if (start.isValueIsNull() || end.isValueIsNull() || category < x.getMinValue() || category >= x.getMaxValue()) {
                    continue;
                }
                Point2D unitStart = pointInPlot(x, category);
                Point2D unitEnd = pointInPlot(x, category + 1);
                double unit = across ? unitEnd.getX() - unitStart.getX() : unitEnd.getY() - unitStart.getY();
                double width = unit * BAR_SHARE / pairs;
                double along = (across ? unitStart.getX() : unitStart.getY()) + unit * (1 - BAR_SHARE) / 2 + k * width;
                Point2D a = pointInPlot(y, start.getValue());
                Point2D b = pointInPlot(y, end.getValue());
                Rectangle2D rect = across
                        ? new Rectangle2D.Double(Math.min(along, along + width), Math.min(a.getY(), b.getY()),
                        Math.abs(width), Math.abs(a.getY() - b.getY()))
                        : new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(along, along + width),
                        Math.abs(a.getX() - b.getX()), Math.abs(width));
                ShapeGlyph bar = new ShapeGlyph();
                bar.setShape(rect);
                bar.dealCondition(getConditionCollection(), end, colors);
                end.setDrawImpl(bar);
            }
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof RangePlotGlyph && super.equals(obj);
    }

    public int hashCode() {
        return super.hashCode();
    }
}
