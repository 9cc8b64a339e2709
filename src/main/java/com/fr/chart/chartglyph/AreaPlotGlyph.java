package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.general.Background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * An area chart: each series' line (see LinePlotGlyph) with the area under it filled in the
 * series' fill, down to 0, or, when stacked, down to the series below.
 */
public class AreaPlotGlyph extends LinePlotGlyph {

    public AreaPlotGlyph() {
    }

    /**
     * Fills the areas first, later series over earlier ones, then draws the lines and markers.
     */
    protected void drawSeries(Graphics2D g2d, int resolution) {
        List<Point2D[]> lines = getLinePoints();
        AxisGlyph y = getyAxisGlyph();
        // Without a laid-out y axis there is no base for the areas, so only the lines and markers
        // are drawn.
        if (y != null && y.getBounds() != null) {
            ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
            Color[] colors = createColors4Series();
            // Clamping 0 into the axis range keeps the base inside the plot. An axis from 10 to 50
            // gives a base of 10; one from -20 to -5 gives -5.
            Point2D zero = pointInPlot(y, Math.max(Math.min(0, y.getMaxValue()), y.getMinValue()));
            boolean across = isCategoryHorizontal();
            Point2D[] below = null;
            for (int s = 0; s < lines.size() && s < getSeriesSize(); s++) {
                Point2D[] points = lines.get(s);
                Background fill = ((AttrBackground) cc.getDataSeriesCondition(AttrBackground.class, getSeries(s), colors)).getSeriesBackground();
                AttrAlpha alpha = (AttrAlpha) cc.getDataSeriesCondition(AttrAlpha.class, getSeries(s), colors);
                GeneralPath area = areaPath(points, isStacked() ? below : null, zero, across);
                if (fill != null && area != null) {
                    Composite old = g2d.getComposite();
                    // AlphaComposite rejects values outside 0 to 1, hence the lower clamp. An
                    // alpha of 1 or more paints with the current composite.
                    if (alpha != null && alpha.getAlpha() < 1f) {
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha.getAlpha())));
                    }
                    fill.paint(g2d, area);
                    g2d.setComposite(old);
                }
                // Set even when nothing was filled, so a stacked series always rests on the series
                // just before it.
                below = points;
            }
        }
        // Runs after the fills, so the lines and markers lie on top of the areas.
        super.drawSeries(g2d, resolution);
    }

    /**
     * The outline of the area between a series' points and the base: the series below at the
     * same categories, or the zero line.
     */
    private static GeneralPath areaPath(Point2D[] points, Point2D[] below, Point2D zero, boolean across) {
        GeneralPath path = new GeneralPath();
        int first = -1;
        int last = -1;
        for (int i = 0; i < points.length; i++) {
            // Null points are skipped, and the outline joins their neighbours with a straight
            // edge.
            if (points[i] == null) {
                continue;
            }
            if (first < 0) {
                path.moveTo((float) points[i].getX(), (float) points[i].getY());
                first = i;
            } else {
                path.lineTo((float) points[i].getX(), (float) points[i].getY());
            }
            last = i;
        }
        if (first < 0) {
            return null;
        }
        for (int i = last; i >= first; i--) {
            if (points[i] == null) {
                continue;
            }
            // Uses the series below at the same index, else projects onto the zero line. For
            // example, with across true and zero at y 100, point (40, 20) gets the base (40, 100).
            Point2D base = below != null && i < below.length && below[i] != null ? below[i]
                    : (across ? new Point2D.Double(points[i].getX(), zero.getY()) : new Point2D.Double(zero.getX(), points[i].getY()));
            path.lineTo((float) base.getX(), (float) base.getY());
        }
        path.closePath();
        return path;
    }
}
