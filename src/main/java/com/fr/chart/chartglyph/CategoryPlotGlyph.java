package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A plot of categories against values: the x axis lists the categories and the y axis (or the
 * second axis, for series put on the right) gives the values. Either axis may be the
 * horizontal one.
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {

    private boolean stacked = false;

    /**
     * @return whether the series are stacked on each other
     */
    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /**
     * @return whether the categories run across (the x axis is at the top or the bottom)
     */
    protected boolean isCategoryHorizontal() {
        AxisGlyph x = getxAxisGlyph();
        // With no x axis, the categories count as horizontal. Positions 1 and 3 are top and
        // bottom.
        return x == null || x.getPosition() == 1 || x.getPosition() == 3;
    }

    /**
     * The value axis of a series: the second axis for a series put on the right, when there is
     * one; the y axis otherwise.
     *
     * @param series the series
     * @return the axis
     */
    protected AxisGlyph getValueAxis4Series(DataSeries series) {
        // Without a second axis, every series uses the y axis, whatever its position attribute
        // says.
        if (getSecondAxisGlyph() != null && getConditionCollection() != null) {
            AttrAxisPosition position = (AttrAxisPosition) getConditionCollection()
                    .getDataSeriesCondition(AttrAxisPosition.class, series);
            if (position != null && ComparatorUtils.equals(position.getAxisPosition(), ChartAxisPosition.AXIS_RIGHT)) {
                return getSecondAxisGlyph();
            }
        }
        return getyAxisGlyph();
    }

    /**
     * @return the point of the series at the category, null when the series is shorter
     */
    protected DataPoint point(int series, int category) {
        DataSeries ds = getSeries(series);
        // The category must not be negative. A series shorter than the others simply has no point
        // here.
        return category < ds.getDataPointCount() ? ds.getDataPoint(category) : null;
    }

    /** Takes the shapes off all points, before they are laid out again. */
    protected void clearDrawImpls() {
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int c = 0; c < ds.getDataPointCount(); c++) {
                // Assumes every point of every series is non-null.
                ds.getDataPoint(c).setDrawImpl(null);
            }
        }
    }

    /**
     * Gives the point a bar on the value axis from one value to another, starting at "along" on
     * the category axis with the width (a negative width runs back).
     */
    protected void setBar(DataPoint point, AxisGlyph y, double from, double to, double along, double width,
                          boolean across, Color[] colors) {
        Point2D a = pointInPlot(y, from);
        Point2D b = pointInPlot(y, to);
        // Across means the categories run along x, so the width is horizontal and the value span
        // vertical. min and abs turn a negative width or a falling value into a positive
        // rectangle. Example: along 40, width -10 gives x 30, width 10.
        Rectangle2D rect = across
                ? new Rectangle2D.Double(Math.min(along, along + width), Math.min(a.getY(), b.getY()),
                Math.abs(width), Math.abs(a.getY() - b.getY()))
                : new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(along, along + width),
                Math.abs(a.getX() - b.getX()), Math.abs(width));
        ShapeGlyph bar = new ShapeGlyph();
        bar.setShape(rect);
        bar.dealCondition(getConditionCollection(), point, colors);
        point.setDrawImpl(bar);
    }

    public int hashCode() {
        // Ignores stacked, which stays consistent with equals.
        return super.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof CategoryPlotGlyph && super.equals(obj) && ((CategoryPlotGlyph) obj).stacked == stacked;
    }
}
