package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Point2D;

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
        // A trailing odd series has no partner and is not drawn.
        int pairs = getSeriesSize() / 2;
        Color[] colors = createColors4Series();
        clearDrawImpls();
        for (int k = 0; k < pairs; k++) {
            DataSeries from = getSeries(2 * k);
            DataSeries to = getSeries(2 * k + 1);
            int count = Math.min(from.getDataPointCount(), to.getDataPointCount());
            for (int c = 0; c < count; c++) {
                DataPoint start = from.getDataPoint(c);
                DataPoint end = to.getDataPoint(c);
                int category = end.getCategoryIndex();
                // A pair is skipped if either value is null or its category lies outside the
                // category axis' range.
                if (start.isValueIsNull() || end.isValueIsNull() || category < x.getMinValue() || category >= x.getMaxValue()) {
                    continue;
                }
                Point2D unitStart = pointInPlot(x, category);
                Point2D unitEnd = pointInPlot(x, category + 1);
                double unit = across ? unitEnd.getX() - unitStart.getX() : unitEnd.getY() - unitStart.getY();
                // Worked example: a unit of 100 with 2 pairs gives bars 35 wide. Pair 0 starts at
                // 15 and pair 1 at 50, leaving 15 free on each side of the category.
                double width = unit * BAR_SHARE / pairs;
                double along = (across ? unitStart.getX() : unitStart.getY()) + unit * (1 - BAR_SHARE) / 2 + k * width;
                // The bar is stored on the "to" point and spans from the "from" value to the "to"
                // value.
                setBar(end, y, start.getValue(), end.getValue(), along, width, across, colors);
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
