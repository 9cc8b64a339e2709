package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * One value of a chart: its series and category (indexes from 0 and names), its value (or that
 * it has none), its value in the display unit and its share of its category, the shape that
 * draws it and its label. Conditions see it through the columns of ChartConstants
 * (SERIES_INDEX and CATEGORY_INDEX counted from 1).
 */
public class DataPoint implements Result, Cloneable, Serializable {

    /**
     * Counted from 0; conditions see it plus 1.
     */
    private int seriesIndex;
    private int categoryIndex;
    private String seriesName;
    private String categoryName;
    private String seriesOriginalName;
    private String categoryOriginalName;
    private Object secondCate;
    private Object thirdCate;
    private double value;
    /**
     * A double cannot be null, so a missing value is marked here instead. When this is true, value
     * is ignored by drawing, labels, tooltips and the VALUE column.
     */
    private boolean valueIsNull = false;
    private double valueByUnit;
    private double percentValue;
    /**
     * Transient, so a deserialized point has no shape until the layout sets one again. Until then
     * it draws nothing and gives no image map area. clone() shares it with the copy.
     */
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
     * The area of an image map over the point's shape in the chart's image: a rectangle for a
     * bar or candle, a polygon for another shape.
     *
     * @param chartGlyph the chart the point is drawn in
     * @return the area tag, or null when the point has no shape
     */
    public Tag getImageMapAreaTag(ChartGlyph chartGlyph) {
        Shape shape = null;
        // A glyph of any other kind gives no shape, so the point gets no area.
        if (drawImpl instanceof BarShapeGlyph) {
            shape = ((BarShapeGlyph) drawImpl).getRect();
        } else if (drawImpl instanceof ShapeGlyph) {
            shape = ((ShapeGlyph) drawImpl).getShape();
        } else if (drawImpl instanceof StockPlotGlyph.Candle) {
            shape = ((StockPlotGlyph.Candle) drawImpl).getBox();
        }
        if (shape == null || valueIsNull) {
            return null;
        }
        // The shape is placed within the plot, and the plot within the chart, so both origins are
        // added to reach image coordinates. For example, a plot at (40, 30) in a chart at (10, 5)
        // moves a bar's left edge from 12 to 62. Missing bounds add 0.
        double dx = 0;
        double dy = 0;
        if (chartGlyph != null && chartGlyph.getPlotGlyph() != null && chartGlyph.getPlotGlyph().getBounds() != null) {
            dx = chartGlyph.getPlotGlyph().getBounds().getX();
            dy = chartGlyph.getPlotGlyph().getBounds().getY();
        }
        if (chartGlyph != null && chartGlyph.getBounds() != null) {
            dx += chartGlyph.getBounds().getX();
            dy += chartGlyph.getBounds().getY();
        }
        Tag area = new Tag("area");
        StringBuilder coords = new StringBuilder();
        if (shape instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) shape;
            area.attr("shape", "rect");
            // Corners are rounded to whole pixels in the order left, top, right, bottom.
            coords.append(Math.round(r.getMinX() + dx)).append(',').append(Math.round(r.getMinY() + dy)).append(',')
                    .append(Math.round(r.getMaxX() + dx)).append(',').append(Math.round(r.getMaxY() + dy));
        } else {
            area.attr("shape", "poly");
            double[] c = new double[6];
            // A flatness of 1 turns curves into line segments within one unit of the curve. Each
            // segment then ends at c[0], c[1].
            for (PathIterator it = shape.getPathIterator(null, 1); !it.isDone(); it.next()) {
                // SEG_CLOSE carries no point, so it adds no pair. The result is "x1,y1,x2,y2,...".
                if (it.currentSegment(c) != PathIterator.SEG_CLOSE) {
                    if (coords.length() > 0) {
                        coords.append(',');
                    }
                    coords.append(Math.round(c[0] + dx)).append(',').append(Math.round(c[1] + dy));
                }
            }
        }
        area.attr("coords", coords.toString());
        // The link goes nowhere, so clicking the area does not leave the page.
        area.attr("href", "javascript:void(0)");
        return area;
    }

    /**
     * The point's hyperlinks for the page: a JSON array of {name, js}.
     *
     * @param hotHyperLink the plot's hyperlinks
     * @param repo the request
     * @return the array's text, or null without hyperlinks
     */
    public String createDataPointHotHyperLink(NameJavaScriptGroup hotHyperLink, Repository repo) {
        if (hotHyperLink == null || hotHyperLink.size() == 0) {
            return null;
        }
        JSONArray links = new JSONArray();
        try {
            for (int i = 0; i < hotHyperLink.size(); i++) {
                NameJavaScript link = hotHyperLink.getNameHyperlink(i);
                // A link without script is skipped. If every link is skipped, null is returned,
                // not "[]".
                if (link == null || link.getJavaScript() == null) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("name", link.getName());
                jo.put("data", link.getJavaScript().createJS(repo));
                links.put(jo);
            }
        } catch (JSONException e) {
            return null;
        }
        return links.length() == 0 ? null : links.toString();
    }

    /**
     * The point's tooltip, from the tooltip contents' pattern (series, category and value when
     * there are no contents).
     *
     * @param hotTooltipStyle the contents
     * @return the text
     */
    public String createHotTooltip(AttrContents hotTooltipStyle) {
        // Without contents, the pattern is "${SERIES} ${CATEGORY} ${VALUE}" with no formats, so
        // the value gets general formatting.
        String pattern = hotTooltipStyle == null ? DataPointLabelInfo.SERIES + " " + DataPointLabelInfo.CATEGORY
                + " " + DataPointLabelInfo.VALUE : hotTooltipStyle.getSeriesLabel();
        // A missing value becomes empty text in the tooltip.
        return DataPointLabelInfo.fill(pattern, seriesName, categoryName, valueIsNull ? null : Double.valueOf(value),
                percentValue, hotTooltipStyle == null ? null : hotTooltipStyle.getFormat(),
                hotTooltipStyle == null ? null : hotTooltipStyle.getPercentFormat());
    }

    /**
     * The value of a condition column for this point, or null for a column it does not know.
     *
     * @param name the column
     * @return its value
     */
    protected Object getConditionValue(Object name) {
        if (ComparatorUtils.equals(ChartConstants.SERIES_INDEX, name)) {
            // Conditions count from 1: series index 0 reads as 1.
            return Integer.valueOf(seriesIndex + 1);
        } else if (ComparatorUtils.equals(ChartConstants.CATEGORY_INDEX, name)) {
            return Integer.valueOf(categoryIndex + 1);
        } else if (ComparatorUtils.equals(ChartConstants.SERIES_NAME, name)) {
            return seriesName;
        } else if (ComparatorUtils.equals(ChartConstants.CATEGORY_NAME, name)) {
            return categoryName;
        } else if (ComparatorUtils.equals(ChartConstants.VALUE, name)) {
            // A missing value reads as null, not 0, so a test on VALUE does not see it as zero.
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
        // The name space is removed in finally so that a failing condition does not leave this
        // point's columns on the calculator for the next evaluation.
        calculator.pushNameSpace(ns);
        try {
            return condition.eval(this, calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the shape is shared. The label is copied so that
        // changes to the copy's label leave the original untouched.
        DataPoint cloned = (DataPoint) super.clone();
        if (dataLabel != null) {
            cloned.dataLabel = (TextGlyph) dataLabel.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        // The class must match exactly, so a DataPoint4Pie never equals a DataPoint with the same
        // fields. Share, unit value, label and shape are not compared.
        if (!(obj instanceof DataPoint) || obj.getClass() != getClass()) {
            return false;
        }
        DataPoint o = (DataPoint) obj;
        return o.seriesIndex == seriesIndex && o.categoryIndex == categoryIndex && o.value == value
                && o.valueIsNull == valueIsNull && ComparatorUtils.equals(o.seriesName, seriesName)
                && ComparatorUtils.equals(o.categoryName, categoryName);
    }

    public int hashCode() {
        // Built only from the indexes, which equals compares, so equal points hash alike. Series
        // 2, category 3 gives 65.
        return seriesIndex * 31 + categoryIndex;
    }
}
