package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.general.ComparatorUtils;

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
        if (getSecondAxisGlyph() != null && getConditionCollection() != null) {
            AttrAxisPosition position = (AttrAxisPosition) getConditionCollection()
                    .getDataSeriesCondition(AttrAxisPosition.class, series);
            if (position != null && ComparatorUtils.equals(position.getAxisPosition(), ChartAxisPosition.AXIS_RIGHT)) {
                return getSecondAxisGlyph();
            }
        }
        return getyAxisGlyph();
    }

    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof CategoryPlotGlyph && super.equals(obj) && ((CategoryPlotGlyph) obj).stacked == stacked;
    }
}
