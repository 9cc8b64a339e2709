package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Graphics;

/**
 * One value of a chart: its series and category (indexes from 0 and names), its value (or that
 * it has none), its value in the display unit and its share of its category, the shape that
 * draws it and its label. Conditions see it through the columns of ChartConstants
 * (SERIES_INDEX and CATEGORY_INDEX counted from 1).
 */
public class DataPoint implements Result, Cloneable, java.io.Serializable {

    private int seriesIndex;
    private int categoryIndex;
    private String seriesName;
    private String categoryName;
    private String seriesOriginalName;
    private String categoryOriginalName;
    private Object secondCate;
    private Object thirdCate;
    private double value;
    private boolean valueIsNull = false;
    private double valueByUnit;
    private double percentValue;
    private transient Glyph drawImpl;
    private TextGlyph dataLabel;

    public DataPoint() {
    }

    /**
     * @return the kind of point, the simple name of its class
     */
    public String getType() {
        return getClass().getSimpleName();
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @return the series name as the data gave it, before any formatting
     */
    public String getSeriesOriginalName() {
        return seriesOriginalName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    /**
     * @return the category name as the data gave it, before any formatting
     */
    public String getCategoryOriginalName() {
        return categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public Object getSecondCate() {
        return secondCate;
    }

    public void setSecondCate(Object secondCate) {
        this.secondCate = secondCate;
    }

    public Object getThirdCate() {
        return thirdCate;
    }

    public void setThirdCate(Object thirdCate) {
        this.thirdCate = thirdCate;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * @return whether the data had no value here (the point is not drawn)
     */
    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    /**
     * @return the value divided by the plot's display unit
     */
    public double getValueByUnit() {
        return valueByUnit;
    }

    public void setValueByUnit(double valueByUnit) {
        this.valueByUnit = valueByUnit;
    }

    /**
     * @return the point's share of its category, 0 to 1
     */
    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    /**
     * @return the shape that draws the point (a bar, a marker...), set by the plot's layout
     */
    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public TextGlyph getDataLabel() {
        return dataLabel;
    }

    public void setDataLabel(TextGlyph dataLabel) {
        this.dataLabel = dataLabel;
    }

    /**
     * Draws the point's shape, when the layout gave it one and it has a value.
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void draw(Graphics g, int resolution) {
        if (drawImpl != null && !valueIsNull) {
            drawImpl.draw(g, resolution);
        }
    }

    /**
     * Draws the point's label, when it has one.
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void drawLabel(Graphics g, int resolution) {
        if (dataLabel != null && !valueIsNull) {
            dataLabel.draw(g, resolution);
        }
    }

    /**
     * The value of a condition column for this point, or null for a column it does not know.
     *
     * @param name the column
     * @return its value
     */
    protected Object getConditionValue(Object name) {
        if (ComparatorUtils.equals(ChartConstants.SERIES_INDEX, name)) {
            return Integer.valueOf(seriesIndex + 1);
        } else if (ComparatorUtils.equals(ChartConstants.CATEGORY_INDEX, name)) {
            return Integer.valueOf(categoryIndex + 1);
        } else if (ComparatorUtils.equals(ChartConstants.SERIES_NAME, name)) {
            return seriesName;
        } else if (ComparatorUtils.equals(ChartConstants.CATEGORY_NAME, name)) {
            return categoryName;
        } else if (ComparatorUtils.equals(ChartConstants.VALUE, name)) {
            return valueIsNull ? null : Double.valueOf(value);
        } else if (ComparatorUtils.equals(ChartConstants.PERCENT, name)) {
            return Double.valueOf(percentValue);
        }
        return null;
    }

    /**
     * Whether the point meets a condition; no condition is always met.
     */
    public boolean evalWithCondition(Condition condition, Calculator calculator) {
        if (condition == null) {
            return true;
        }
        AbstractNameSpace ns = new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider c) {
                return getConditionValue(name);
            }
        };
        calculator.pushNameSpace(ns);
        try {
            return condition.eval(this, calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DataPoint cloned = (DataPoint) super.clone();
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DataPoint) || obj.getClass() != getClass()) {
            return false;
        }
        DataPoint o = (DataPoint) obj;
        return o.seriesIndex == seriesIndex && o.categoryIndex == categoryIndex && o.value == value
                && o.valueIsNull == valueIsNull && ComparatorUtils.equals(o.seriesName, seriesName)
                && ComparatorUtils.equals(o.categoryName, categoryName);
    }

    public int hashCode() {
        return seriesIndex * 31 + categoryIndex;
    }
}
