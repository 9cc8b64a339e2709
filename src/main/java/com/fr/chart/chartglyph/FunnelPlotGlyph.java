/*
 * Turns the first series into a funnel of stacked trapezoids, one per point with a positive value,
 * each an equal share of the plot's height. Layout keeps those points, optionally sorts them
 * largest first, and scales each top edge against the largest value. Each bottom edge narrows to
 * the next slice's top width. The shape and a centred label go on each point.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A funnel chart: the points of the first series, stacked top-down as slices of equal height,
 * each as wide (centred) as its value against the largest; a slice narrows to the next one's
 * width. Sorted, the largest value comes first.
 */
public class FunnelPlotGlyph extends PlotGlyph {

    /**
     * When true, slices run from largest to smallest value; when false, they keep the series
     * order.
     */
    private boolean sorted = true;

    public FunnelPlotGlyph() {
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void layoutDataSeriesGlyph(int resolution) {
        Rectangle2D b = getBounds();
        if (b == null || getSeriesSize() == 0) {
            return;
        }
        List<DataPoint> points = new ArrayList<DataPoint>();
        DataSeries ds = getSeries(0);
        double max = 0;
        for (int i = 0; i < ds.getDataPointCount(); i++) {
            DataPoint dp = ds.getDataPoint(i);
            // Cleared first so a skipped point (null, zero or negative value) keeps no shape from
            // an earlier layout.
            dp.setDrawImpl(null);
            if (!dp.isValueIsNull() && dp.getValue() > 0) {
                points.add(dp);
                max = Math.max(max, dp.getValue());
            }
        }
        // With no positive values max stays 0, so returning here also avoids dividing by it.
        if (points.isEmpty()) {
            return;
        }
        if (sorted) {
            Collections.sort(points, new Comparator<DataPoint>() {
                public int compare(DataPoint a, DataPoint c) {
                    // Arguments are reversed to give descending order.
                    return Double.compare(c.getValue(), a.getValue());
                }
            });
        }
        Color[] colors = createColors4Series();
        double height = b.getHeight() / points.size();
        double centre = b.getWidth() / 2;
        for (int i = 0; i < points.size(); i++) {
            DataPoint dp = points.get(i);
            // Example: width 200 and values 50, 100, sorted to 100 then 50, give tops of 200 and
            // 100.
            double top = b.getWidth() * dp.getValue() / max;
            // The last slice has no next one, so its bottom equals its top and it ends as a
            // rectangle.
            double bottom = i + 1 < points.size() ? b.getWidth() * points.get(i + 1).getValue() / max : top;
            double y = i * height;
            GeneralPath slice = new GeneralPath();
            slice.moveTo((float) (centre - top / 2), (float) y);
            slice.lineTo((float) (centre + top / 2), (float) y);
            slice.lineTo((float) (centre + bottom / 2), (float) (y + height));
            slice.lineTo((float) (centre - bottom / 2), (float) (y + height));
            slice.closePath();
            ShapeGlyph glyph = new ShapeGlyph();
            glyph.setShape(slice);
            glyph.dealCondition(getConditionCollection(), dp, colors);
            dp.setDrawImpl(glyph);
            TextGlyph label = dp.getDataLabel();
            if (label != null) {
                Dimension2D d = label.preferredDimension(resolution);
                // The label is centred on the funnel's middle line and vertically within its
                // slice.
                label.setBounds(new Rectangle2D.Double(centre - d.getWidth() / 2, y + (height - d.getHeight()) / 2,
                        d.getWidth(), d.getHeight()));
            }
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FunnelPlotGlyph && super.equals(obj) && ((FunnelPlotGlyph) obj).sorted == sorted;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
