package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One series of a chart: its index (from 0), its name and its points in category order.
 * Conditions see it through SERIES_INDEX (counted from 1) and SERIES_NAME.
 */
public class DataSeries implements Result, Cloneable, Serializable {

    private int seriesIndex;
    private String seriesName;
    /**
     * Points in category order; the same point may be added twice.
     */
    private List<DataPoint> points = new ArrayList<DataPoint>();
    private boolean seriesDragEnable = false;

    /**
     * @param seriesIndex the index of the series, from 0
     */
    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * @return whether the page lets the user drag this series' points to change them
     */
    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    public void addDataPoint(DataPoint point) {
        points.add(point);
    }

    public void removeDataPoint(DataPoint point) {
        // ArrayList.remove drops the first point that equals this one by DataPoint.equals
        // (indexes, value and names), not necessarily the same object.
        points.remove(point);
    }

    public DataPoint getDataPoint(int index) {
        // An index outside 0 to count minus 1 throws IndexOutOfBoundsException.
        return points.get(index);
    }

    public int getDataPointCount() {
        return points.size();
    }

    /**
     * Draws the points' shapes.
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void draw(Graphics g, int resolution) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).draw(g, resolution);
        }
    }

    /**
     * Draws the points' labels (after all shapes, so no shape covers a label).
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void drawLabel(Graphics g, int resolution) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).drawLabel(g, resolution);
        }
    }

    /**
     * Whether the series meets a condition; no condition is always met.
     */
    public boolean evalWithCondition(Condition condition, Calculator calculator) {
        if (condition == null) {
            return true;
        }
        AbstractNameSpace ns = new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider c) {
                // Only series columns are known here. Point columns such as VALUE read null for a
                // series.
                if (ComparatorUtils.equals(ChartConstants.SERIES_INDEX, name)) {
                    return Integer.valueOf(seriesIndex + 1);
                }
                return ComparatorUtils.equals(ChartConstants.SERIES_NAME, name) ? seriesName : null;
            }
        };
        // Removed in finally so that a failing condition does not leave this series' columns on
        // the calculator.
        calculator.pushNameSpace(ns);
        try {
            return condition.eval(this, calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries cloned = (DataSeries) super.clone();
        // A new list with cloned points, so adding or removing points on the copy leaves the
        // original unchanged. Each point still shares its shape.
        cloned.points = new ArrayList<DataPoint>();
        for (int i = 0; i < points.size(); i++) {
            cloned.points.add((DataPoint) points.get(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // Points are compared in order. The class is tested with instanceof, so a DataSeries4Area
        // can equal a DataSeries with the same fields.
        return obj instanceof DataSeries && ((DataSeries) obj).seriesIndex == seriesIndex
                && ComparatorUtils.equals(((DataSeries) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((DataSeries) obj).points, points);
    }

    public int hashCode() {
        // The index alone keeps hashing consistent with equals.
        return seriesIndex;
    }
}
