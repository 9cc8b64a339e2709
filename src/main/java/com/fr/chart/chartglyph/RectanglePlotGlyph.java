package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.TrendLine;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot with a horizontal and a vertical axis (and possibly a second value axis opposite the
 * first). Laying out the axes shrinks the plot to the area inside their labels and titles; the
 * axes' coordinates, and the series', are then relative to that area's top left corner.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private AxisGlyph secondAxisGlyph;

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    /**
     * @return the value axis of the series on the second side, or null
     */
    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * The axes come in the order x, y, second, skipping nulls. Each layout pass below handles them
     * in this order.
     */
    private AxisGlyph[] axes() {
        int n = (xAxisGlyph != null ? 1 : 0) + (yAxisGlyph != null ? 1 : 0) + (secondAxisGlyph != null ? 1 : 0);
        AxisGlyph[] axes = new AxisGlyph[n];
        int i = 0;
        if (xAxisGlyph != null) {
            axes[i++] = xAxisGlyph;
        }
        if (yAxisGlyph != null) {
            axes[i++] = yAxisGlyph;
        }
        if (secondAxisGlyph != null) {
            axes[i] = secondAxisGlyph;
        }
        return axes;
    }

    /**
     * Takes the axes' label strips and titles off the plot's bounds, trims the ends so the first
     * and last value labels fit, and places each axis along the area that is left.
     */
    public void layoutAxisGlyph(int resolution) {
        Rectangle2D outer = getBounds();
        if (outer == null) {
            return;
        }
        AxisGlyph[] axes = axes();
        // The area starts as the whole plot in its own frame, origin 0,0. The axes shrink it in
        // place.
        Rectangle2D.Double area = new Rectangle2D.Double(0, 0, outer.getWidth(), outer.getHeight());
        // This is a copy of the full area, kept before any shrinking; every axis gets the same
        // one.
        Rectangle2D zero = (Rectangle2D) area.clone();
        // There are three passes over all axes. Every axis takes its label room before any trims
        // for horizontal labels, and every trim is done before any axis is placed, so each step
        // sees the others' cuts.
        for (int i = 0; i < axes.length; i++) {
            // Bounds are cleared so the last layout's position does not feed into this one.
            axes[i].setBounds(null);
            axes[i].setPlotZeroBounds(zero);
            axes[i].dealPlotBoundsWithAxisLabel(area, resolution);
        }
        for (int i = 0; i < axes.length; i++) {
            axes[i].dealPlotBoundsWithLabelInHorizontal(area);
        }
        for (int i = 0; i < axes.length; i++) {
            axes[i].calculateAxisGlyph(area);
        }
        // The area is shifted back to the outer frame and clamped at 0 when labels take more than
        // the plot has. Example: outer (10, 20, 400, 300) and area (50, 5, 330, 260) give (60, 25,
        // 330, 260).
        setBounds(new Rectangle2D.Double(outer.getX() + area.getX(), outer.getY() + area.getY(),
                Math.max(area.getWidth(), 0), Math.max(area.getHeight(), 0)));
    }

    /**
     * The room a data sheet below needs at its left: the room of the vertical axis on the left.
     */
    public double getPreLeft4DataSheet(int resolution) {
        double left = 0;
        AxisGlyph[] axes = axes();
        for (int i = 0; i < axes.length; i++) {
            // The widest room any axis needs wins.
            left = Math.max(left, axes[i].getPreLeftWidth4DataSheet(resolution));
        }
        return left;
    }

    /**
     * Widens the value axis so that the series' linear trend lines fit: each such line, fitted by
     * least squares over the categories, is followed to both ends of the category axis.
     * Trend lines of other equations stay within the data and need no room.
     *
     * @param categoryAxis the category axis, whose range the lines span
     */
    public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph categoryAxis) {
        AxisGlyph valueAxis = getyAxisGlyph();
        // Without a condition collection there are no trend lines, and the axis keeps its range.
        if (categoryAxis == null || valueAxis == null || getConditionCollection() == null) {
            return;
        }
        double min = valueAxis.getMinValue();
        double max = valueAxis.getMaxValue();
        boolean widen = false;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            AttrTrendLine trends = (AttrTrendLine) getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, ds);
            boolean linear = false;
            // A series counts if any one of its trend lines is linear.
            for (int t = 0; trends != null && t < trends.size(); t++) {
                linear |= trends.get(t) != null && trends.get(t).getLine() != null
                        && trends.get(t).getLine().getEquation() == TrendLine.LINEAR;
            }
            double[] line = linear ? fitLine(ds) : null;
            if (line == null) {
                continue;
            }
            // The line is followed to both ends of the category axis, beyond the data.
            double[] ends = {categoryAxis.getMinValue(), categoryAxis.getMaxValue()};
            for (int e = 0; e < ends.length; e++) {
                double v = line[0] + line[1] * ends[e];
                if (v > max) {
                    max = v;
                    widen = true;
                } else if (v < min) {
                    min = v;
                    widen = true;
                }
            }
        }
        // The axis is only set again when a line goes past its range, so otherwise its own minimum
        // and maximum stay.
        if (widen) {
            valueAxis.initMinMaxValue(min, max);
        }
    }

    /**
     * The least squares line {intercept, slope} of a series' values over their category
     * positions, or null with fewer than two values.
     */
    private static double[] fitLine(DataSeries ds) {
        double n = 0;
        double sx = 0;
        double sy = 0;
        double sxx = 0;
        double sxy = 0;
        for (int i = 0; i < ds.getDataPointCount(); i++) {
            DataPoint dp = ds.getDataPoint(i);
            if (dp.isValueIsNull()) {
                continue;
            }
            // Each value sits at its category's centre, index + 0.5, matching the category axis.
            double x = dp.getCategoryIndex() + 0.5;
            n++;
            sx += x;
            sy += dp.getValue();
            sxx += x * x;
            sxy += x * dp.getValue();
        }
        // d is 0 when all values share one category, and the line is then undefined.
        double d = n * sxx - sx * sx;
        if (n < 2 || d == 0) {
            return null;
        }
        double slope = (n * sxy - sx * sy) / d;
        // Worked example: the values 1, 3, 5 at x 0.5, 1.5, 2.5 give n 3, sx 4.5, sy 9, sxx 8.75
        // and sxy 17.5. So d = 6, the slope is 12 / 6 = 2, and the intercept is (9 - 9) / 3 = 0.
        return new double[]{(sy - slope * sx) / n, slope};
    }

    /**
     * A value's point on an axis, in the plot's frame.
     *
     * @param axis the axis
     * @param value the value
     * @return the point
     */
    protected Point2D pointInPlot(AxisGlyph axis, double value) {
        // The axis gives the point relative to its own bounds. Adding their corner moves it into
        // the plot's frame.
        Point2D p = axis.getPointInBounds(value);
        Rectangle2D b = axis.getBounds();
        return new Point2D.Double(p.getX() + b.getX(), p.getY() + b.getY());
    }

    /**
     * Draws the frame, the grid lines, the series, the axes over them and last the labels.
     */
    public void draw(Graphics g, int resolution) {
        if (getBounds() == null) {
            return;
        }
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        // Everything below draws in the plot's frame, and the shift is undone at the end.
        g2d.translate(getBounds().getX(), getBounds().getY());
        AxisGlyph[] axes = axes();
        for (int i = 0; i < axes.length; i++) {
            // Only axes that were laid out draw a grid.
            if (axes[i].getBounds() != null) {
                axes[i].drawAxisGrid(g2d);
            }
        }
        // The order sets the stacking: the grid sits under the series, the axes over them, and the
        // labels on top.
        drawSeries(g2d, resolution);
        for (int i = 0; i < axes.length; i++) {
            axes[i].draw(g2d, resolution);
        }
        drawLabels(g2d, resolution);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * Draws the points' labels, in the plot's frame, over everything else.
     *
     * @param g2d the graphics
     * @param resolution dots per inch
     */
    protected void drawLabels(Graphics2D g2d, int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, resolution);
        }
    }

    /**
     * Draws the series' shapes, in the plot's frame, between the grid and the axes.
     *
     * @param g2d the graphics
     * @param resolution dots per inch
     */
    protected void drawSeries(Graphics2D g2d, int resolution) {
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).draw(g2d, resolution);
        }
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        if (xAxisGlyph != null) {
            jo.put("xAxis", xAxisGlyph.toJSONObject(repo));
        }
        if (yAxisGlyph != null) {
            jo.put("yAxis", yAxisGlyph.toJSONObject(repo));
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxis", secondAxisGlyph.toJSONObject(repo));
        }
        return jo;
    }

    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();
        if (xAxisGlyph != null) {
            jo.put("xAxis", xAxisGlyph.changedAttrToJSONObject());
        }
        if (yAxisGlyph != null) {
            jo.put("yAxis", yAxisGlyph.changedAttrToJSONObject());
        }
        if (secondAxisGlyph != null) {
            jo.put("secondAxis", secondAxisGlyph.changedAttrToJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // The axes are copied so the clone lays them out and changes them separately.
        RectanglePlotGlyph cloned = (RectanglePlotGlyph) super.clone();
        if (xAxisGlyph != null) {
            cloned.xAxisGlyph = (AxisGlyph) xAxisGlyph.clone();
        }
        if (yAxisGlyph != null) {
            cloned.yAxisGlyph = (AxisGlyph) yAxisGlyph.clone();
        }
        if (secondAxisGlyph != null) {
            cloned.secondAxisGlyph = (AxisGlyph) secondAxisGlyph.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof RectanglePlotGlyph && super.equals(obj)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).xAxisGlyph, xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).yAxisGlyph, yAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) obj).secondAxisGlyph, secondAxisGlyph);
    }

    public int hashCode() {
        // The axes are left out of the hash. Equal plots still hash alike, since the hash only
        // depends on the superclass.
        return super.hashCode();
    }
}
