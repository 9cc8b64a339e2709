package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Pie charts, one per category, side by side in the plot: in each pie the series are the
 * slices, each as large as its share of the category, from twelve o'clock clockwise. A slice's
 * label sits at the middle of its arc, halfway out.
 */
public class PiePlotGlyph extends PlotGlyph {

    /** The share of a pie's cell its diameter takes. */
    private static final double PIE_SHARE = 0.8;

    public PiePlotGlyph() {
    }

    /**
     * Whether a point is drawn in the category's main pie.
     *
     * @param dp the point
     * @return true for every point of a plain pie
     */
    protected boolean isInMainPie(DataPoint dp) {
        return true;
    }

    /**
     * @return the share of each category's cell the main pie takes across
     */
    protected double getMainPieShare() {
        return 1;
    }

    public void layoutDataSeriesGlyph(int resolution) {
        Rectangle2D b = getBounds();
        int categories = getCategoryCount();
        // No bounds or no category leaves nothing to lay out, and keeps the cell width from
        // dividing by zero.
        if (b == null || categories == 0) {
            return;
        }
        Color[] colors = createColors4Series();
        double cellWidth = b.getWidth() / categories;
        for (int c = 0; c < categories; c++) {
            List<DataPoint> main = new ArrayList<DataPoint>();
            List<DataPoint> rest = new ArrayList<DataPoint>();
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries ds = getSeries(s);
                if (c >= ds.getDataPointCount()) {
                    continue;
                }
                DataPoint dp = ds.getDataPoint(c);
                // Cleared before the null check, so a point that lost its value drops the slice of
                // an earlier layout.
                dp.setDrawImpl(null);
                if (dp.isValueIsNull()) {
                    continue;
                }
                (isInMainPie(dp) ? main : rest).add(dp);
            }
            double mainWidth = cellWidth * getMainPieShare();
            // For example, a 600 × 150 plot with 3 categories has cells 200 wide, a diameter of
            // min(200, 150) × 0.8 = 120, and each pie starts 40 in from its cell's left.
            double diameter = Math.min(mainWidth, b.getHeight()) * PIE_SHARE;
            Rectangle2D circle = new Rectangle2D.Double(c * cellWidth + (mainWidth - diameter) / 2,
                    (b.getHeight() - diameter) / 2, diameter, diameter);
            layoutPie(main, circle, colors, resolution);
            if (!rest.isEmpty()) {
                double restWidth = cellWidth - mainWidth;
                double small = Math.min(restWidth, b.getHeight()) * PIE_SHARE * 0.6;
                Rectangle2D smallCircle = new Rectangle2D.Double(c * cellWidth + mainWidth + (restWidth - small) / 2,
                        (b.getHeight() - small) / 2, small, small);
                layoutSmallSlices(rest, smallCircle, colors, resolution);
            }
        }
    }

    /**
     * Lays out the points that left the main pie in the box beside it: as a smaller pie.
     */
    protected void layoutSmallSlices(List<DataPoint> points, Rectangle2D box, Color[] colors, int resolution) {
        layoutPie(points, box, colors, resolution);
    }

    /**
     * Gives the points slices of one pie, in proportion to their values.
     */
    private void layoutPie(List<DataPoint> points, Rectangle2D circle, Color[] colors, int resolution) {
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            // Slices go by size, so a negative value takes room like a positive one.
            sum += Math.abs(points.get(i).getValue());
        }
        // Arc2D angles run counterclockwise from three o'clock, so 90 is twelve o'clock and a
        // negative extent turns clockwise.
        double start = 90;
        for (int i = 0; i < points.size(); i++) {
            DataPoint dp = points.get(i);
            // Values 1 and 3 give extents of -90 and -270; a sum of 0 gives empty slices rather
            // than NaN.
            double extent = sum == 0 ? 0 : -360 * Math.abs(dp.getValue()) / sum;
            ShapeGlyph slice = new ShapeGlyph();
            slice.setShape(new Arc2D.Double(circle, start, extent, Arc2D.PIE));
            slice.dealCondition(getConditionCollection(), dp, colors);
            dp.setDrawImpl(slice);
            TextGlyph label = dp.getDataLabel();
            if (label != null) {
                double middle = Math.toRadians(start + extent / 2);
                // A quarter of the diameter is half the radius.
                double r = circle.getWidth() / 4;
                Dimension2D d = label.preferredDimension(resolution);
                double x = circle.getCenterX() + r * Math.cos(middle) - d.getWidth() / 2;
                // Subtracted because screen y grows downward, while the arc's angles count upward.
                double y = circle.getCenterY() - r * Math.sin(middle) - d.getHeight() / 2;
                label.setBounds(new Rectangle2D.Double(x, y, d.getWidth(), d.getHeight()));
            }
            start += extent;
        }
    }
}
