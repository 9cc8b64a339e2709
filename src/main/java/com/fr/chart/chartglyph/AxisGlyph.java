/*
 * Abstract base for chart axes: it holds an axis's style settings (position, tick types, line and
 * grid style, label format, value range, units) and the layout computed for each render (bounds,
 * origin, axis and grid length, unit length). Layout runs in two stages: the dealPlotBounds*
 * methods shrink the shared plot rectangle by the label band and title, and calculateAxisGlyph
 * then fixes the band, origin and lengths relative to the plot's top-left corner. getPoint2D turns
 * a data value into a point on the axis, and tick lines, label rectangles, grid lines and pixel
 * distances are all built from it. draw shifts the graphics to the axis bounds, then paints the
 * line, title and alert values; the label helpers wrap or truncate text with an ellipsis. Two JSON
 * writers emit either every setting or only those that differ from the axis defaults.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartComparatorUtils;
import com.fr.chart.base.ChartDefaultConfig;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有坐标轴的父类
 */
public abstract class AxisGlyph extends SpecialGlyph {
    private static final long serialVersionUID = -1928073768268210599L;
    
    
    protected static final float TICK_WIDTH = 1f;
    //主刻点长度
    protected static final int MAIN_TICK_LENGTH = 5;
    //次刻点长度
    protected static final int SEC_TICK_LENGTH = 3;

    //坐标轴的标签高度或宽度限制
    protected static final double MAX_AXIS_LABEL_HEIGHT = 0.28;
    /**
     * Fraction of the plot width that a left or right axis's label band may take;
     * getCateLabelWidth caps it, so a plot 500 px wide allows at most 140 px of labels.
     */
    protected static final double MAX_AXIS_LABEL_WIDTH = 0.28;

    /**
     * Vertical margin taken off one unit length when labels sit beside a left or right axis; with
     * unitLength 30, a label may use 24 px of height.
     */
    protected static final int TOP_AND_DOWN_GAP = 6;
    //坐标轴标题尺寸
    protected Dimension2D titleDim = new Dimension(0, 0);
    //坐标轴原点
    protected transient Point2D originPoint;
    //坐标点的单位长度
    protected transient double unitLength;
    //坐标轴的显示长度
    protected transient double axisLength;
    //网格线的长度
    protected transient double axisGridLength;
    //最小坐标跨度
    public static final double MIN_TICK_LENGTH = 15D;

    /**
     * Starting step for getTickSamplingTime; 1 means every main tick gets drawn.
     */
    public static final int DEFAULT_SAMPLING_TIME = 1;

    //坐标原点处的绘图区
    protected transient Rectangle2D plotZeroBounds;
    /**
     * Plot rectangle passed to the latest calculateAxisGlyph; getLabelBounds returns null while it
     * is unset, and drawArrow reads it for reversed vertical axes.
     */
    protected transient Rectangle2D plotLastBounds;
    //坐标轴所占的矩形区域
    protected transient Rectangle2D bounds;
    //轴标签区域的宽度(左右轴)或高度(上下轴)，包含刻点长度
    protected transient double axisLabelWidth = 8;

    /**
     * Hides every visible part: tick type 0 gives zero tick length in getTickLengthShow and a null
     * line from getTickLineByCenterPoint, and a null color or style 0 makes shouldDrawTickLine
     * refuse to draw.
     */
    public void notShowAllAttr() {
        setTickMarkType(0);
        setShowAxisLabel(false);
        setTitleGlyph(null);
        setArrowShow(false);
        setLineColor(null);
        setLineStyle(0);
    }

    /**
     * 获取坐标轴显示的坐标
     *
     * @return 坐标
     */
    public abstract double getCrossValue();

    /**
     * 箭头处的值
     *
     * @return
     */
    public abstract double getArrowValue();


    /**
     * Two different type names are exposed: this one goes to toJSONObject under "axisType", while
     * getAxisName fills the same key in changedAttrToJSONObject.
     */
    public abstract String getJSAxisType();

    public abstract String getAxisName();

    /**
     * 绘制坐标轴的网格线
     */
    public abstract void drawAxisGrid(Graphics g);

    /**
     * 计算坐标轴长度和单位长度
     */
    protected abstract void calculateAxisLengthUnit();

    /**
     * 绘制坐标轴的刻点
     */
    protected abstract void drawTicks(Graphics g, int index);

    /**
     * 根据轴标签和轴标题调整绘图区域
     *
     * @param rect 绘图区域
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D rect, int index) {
        //确定轴标签区域尺寸
        double cateLabelWidth = getCateLabelWidth(rect, index);
        //要么比例尺，要么是真实大小
        if (cateLabelWidth > 0) {
            //离坐标轴两端的间隔
            cateLabelWidth += 4;

        }
        // 再加上坐标刻点的长度，这里不考虑分类坐标刻点，因为一般坐标刻点大于等于分类刻点
        double labelWidth = cateLabelWidth + getTickLengthShow();
        // The band thickness is the capped label size, plus 4 px of padding when non-zero, plus
        // the tick length; for example, 30 px labels with outside main ticks give 30 + 4 + 5 = 39.
        setAxisLabelWidth(labelWidth);
        //确定绘图区的上下左右的宽度
        calculateTitleDimesion(index);
        // The same rectangle object is stored, so the setRect inside
        // calculateBoundsWidthOrientationAndTitle also changes what getBounds returns until init
        // replaces it with a new band rectangle.
        if (getBounds() == null) {
            setBounds(rect);
        }
        //确定轴显示的长度和偏移的位置
        calculateBoundsWidthOrientationAndTitle(rect, labelWidth, titleDim);

        // Hook for category axes, whose label count depends on the space left; it does nothing
        // here.
        calBoundsWithMoreLabel4Cate(rect);
    }

    /**
     * 美化已有的标签影响的绘图区
     *
     * @param rect
     */
    public void dealPlotBoundsWithLabelInHorizontal(Rectangle2D rect) {
        // Left and right axes (2, 4) trim the plot vertically so their end labels are not clipped;
        // all other positions trim it horizontally.
        if (getPosition() == 2 || getPosition() == 4) {
            dealPlotBoundsLabelLeftRight(rect);
        } else {
            dealPlotBoundsLabelTopBottom(rect);
        }
    }

    /**
     * 单纯的处理轴标题不占用空间影响到的绘图区
     *
     * @param rect
     * @param index
     */
    public void dealPlotBoundsWithAxisTitle(Rectangle2D rect, int index) {
        //确定绘图区的上下左右的宽度
        calculateTitleDimesion(index);
        // A label width of 0 is passed, so only the title's size plus its 4 px gap is taken from
        // the rectangle.
        if (getBounds() == null) {
            setBounds(rect);
        }
        //确定轴显示的长度和偏移的位置
        calculateBoundsWidthOrientationAndTitle(rect, 0, titleDim);

    }

    /**
     * 单纯的处理轴标签不影响到的绘图区
     *
     * @param rect
     * @param index
     */
    public void dealPlotBoundsWithLabel(Rectangle2D rect, int index) {
        //确定轴标签区域尺寸
        double cateLabelWidth = getCateLabelWidth(rect, index);
        //要么比例尺，要么是真实大小
        if (cateLabelWidth > 0) {
            //离坐标轴两端的间隔
            cateLabelWidth += 4;

        }
        // 再加上坐标刻点的长度，这里不考虑分类坐标刻点，因为一般坐标刻点大于等于分类刻点
        double labelWidth = cateLabelWidth + getTickLengthShow();
        // Reserves the same label band as dealPlotBoundsWithAxisLabel, but the empty title size
        // below makes the title take no room.
        setAxisLabelWidth(labelWidth);
        //确定轴显示的长度和偏移的位置
        calculateBoundsWidthOrientationAndTitle(rect, labelWidth, new Dimension(0, 0));

        calBoundsWithMoreLabel4Cate(rect);
    }

    /**
     * 获取标签影响的占用的绘图区的高度或者宽度
     *
     * @param rect
     * @param index
     * @return
     */
    protected double getCateLabelWidth(Rectangle2D rect, int index) {
        double cateLabelWidth = getMaxLabelWidthAndInitStartEndLabelDim(index);
        // Top and bottom axes cap the band by the plot height, others by its width; a 120 px label
        // on a plot 300 px high is capped at 84.
        if (shouldBeHeight()) {
            cateLabelWidth = Math.min(rect.getHeight() * MAX_AXIS_LABEL_HEIGHT, cateLabelWidth);
        } else {
            cateLabelWidth = Math.min(rect.getWidth() * MAX_AXIS_LABEL_WIDTH, cateLabelWidth);
        }
        return cateLabelWidth;
    }

    private void dealPlotBoundsLabelLeftRight(Rectangle2D rect) {
        //y轴最大值显示高度的一半
        double y = endLabelDim.getHeight() / 2;
        // Room between the plot's top and the current rectangle's top; plotZeroBounds must be set.
        // If the end label is 20 high (half 10) and the room is 5, the rectangle moves down 5 and
        // loses 5 in height.
        double topIRet = rect.getY() - plotZeroBounds.getY();
        //y轴最大值显示高度的一半超过绘图区域
        if (y > topIRet) {
            rect.setFrame(rect.getX(), rect.getY() + y - topIRet, rect.getWidth(), rect.getHeight() - y + topIRet);
        }

        //y轴最小值显示的高度的一半
        y = startLabelDim.getHeight() / 2;
        // Room below the rectangle, up to the plot's bottom edge; no trim happens when that room
        // rounds to 0 or less, so a rectangle flush with the plot bottom is left alone.
        topIRet = (plotZeroBounds.getY() + plotZeroBounds.getHeight() - rect.getY() - rect.getHeight());
        if (y > topIRet && Math.round(topIRet) > 0) {
            rect.setFrame(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() - y + topIRet);
        }
    }

    private void dealPlotBoundsLabelTopBottom(Rectangle2D rect) {
        //x轴最大值显示宽度的一半
        double x = endLabelDim.getWidth() / 2;
        // Room to the right of the rectangle, up to the plot's right edge; when half the end
        // label's width is larger, the width shrinks by the difference.
        double ittIRet = plotZeroBounds.getX() + plotZeroBounds.getWidth() - rect.getX() - rect.getWidth();
        //x轴最大值显示宽度的一半超过绘图区域,被y轴的坐标盖住了
        if (x > ittIRet) {
            rect.setFrame(rect.getX(), rect.getY(), rect.getWidth() - x + ittIRet, rect.getHeight());
        }

        //x轴最小值显示宽度的一半
        x = startLabelDim.getWidth() / 2;
        // Room on the left; if half the start label is 12 wide and the room is 4, the rectangle
        // moves right 8 and loses 8 in width.
        ittIRet = rect.getX() - plotZeroBounds.getX();
        if (x > ittIRet) {
            rect.setFrame(rect.getX() + x - ittIRet, rect.getY(), rect.getWidth() - x + ittIRet, rect.getHeight());
        }
    }

    /**
     * 获取坐标刻点的长度，由于分类轴的刻点一般比坐标轴的刻点高，故对分类轴可以不予计算。
     *
     * @return 长度
     */
    protected double getTickLengthShow() {
        // Takes the larger of the space used by main and minor ticks; the defaults (types 2 and 1)
        // give max(5, 0) = 5.
        double maintick = getTickLength4Type(tickMarkType, MAIN_TICK_LENGTH);
        double sectick = getTickLength4Type(secTickMarkType, SEC_TICK_LENGTH);
        return Math.max(maintick, sectick);
    }

    private double getTickLength4Type(int type, int length) {
        // Type 2 (outward) uses the full length and type 3 (crossing) half of it by integer
        // division, so 5 gives 2 and 3 gives 1; type 1 points into the plot and any other type
        // draws nothing, so both give 0.
        double res = 0;
        switch (type) {
            case 2:
                res = length;
                break;
            case 3:
                res = length / 2;
                break;
            default:
                break;
        }
        return res;
    }

    protected void calculateTitleDimesion(int index) {
        // Updated only for a visible title; otherwise titleDim keeps its last value, which starts
        // at 0×0.
        if (titleGlyph != null && titleGlyph.isVisible()) {
            titleDim = titleGlyph.preferredDimension(index);
        }
    }

    /**
     * 对于分类轴而言，因为标签的数量与高度或者宽度有关，故在子类中单独处理
     *
     * @param rect
     */
    protected void calBoundsWithMoreLabel4Cate(Rectangle2D rect) {
    }

    /**
     * 计算轴的位置和绘图区域的矩形处理
     *
     * @param rect 绘图区域
     */
    public void calculateBoundsWidthOrientationAndTitle(Rectangle2D rect, double labelWidth, Dimension2D titleSize) {
        double axisX = rect.getX(), axisY = rect.getY();
        double axisWidth = rect.getWidth(), axisHeight = rect.getHeight();
        // A non-empty title gets 4 px of padding; for example, a title 16 wide reserves 20.
        double titleWidthHaveABlank = titleSize.getWidth() > 0 ? (titleSize.getWidth() + 4) : 0;
        double titleHeightHaveABlank = titleSize.getHeight() > 0 ? (titleSize.getHeight() + 4) : 0;
        // Left moves the plot right and narrows it, right only narrows it, bottom only shortens
        // it, and top or any other code moves it down and shortens it. Left with a 39 px band and
        // 20 px of title gives x + 59 and width − 59.
        switch (getPosition()) {
            case 2:
                //左轴向右平移，横坐标左移
                axisX += (labelWidth + titleWidthHaveABlank);
                axisWidth -= (labelWidth + titleWidthHaveABlank);
                break;
            case 4:
                //右轴轴向左平移
                axisWidth -= (labelWidth + titleWidthHaveABlank);
                break;
            case 3:
                //下轴添加标题后，需要上移高度
                axisHeight -= (labelWidth + titleHeightHaveABlank);
                break;
            default:
                //上轴需要下移
                axisY += (labelWidth + titleHeightHaveABlank);
                axisHeight -= (labelWidth + titleHeightHaveABlank);
                break;
        }
        rect.setRect(axisX, axisY, axisWidth, axisHeight);

    }


    /**
     * init runs first so the band, origin and lengths are in place before the subclass works out
     * its length and unit; the plot rectangle is kept for the later label placement.
     */
    public void calculateAxisGlyph(Rectangle2D plotBounds) {
        init(plotBounds);
        calculateAxisLengthUnit();
        plotLastBounds = plotBounds;
    }

    /**
     * 绘图区需要根据y轴做出的调整
     */
    protected double dealWithPlotBounds() {
        // No plot correction by default.
        return 0;
    }

    /**
     * 初始化轴信息
     *
     * @param rect 绘图区域
     */
    protected void init(Rectangle2D rect) {
        // Position codes: 2 is left, 4 is right, 3 is bottom, and 1 or any unknown code is laid
        // out as top.
        switch (getPosition()) {
            case 2:
                leftCase(rect);
                break;
            case 4:
                rightCase(rect);
                break;
            case 3:
                bottomCase(rect);
                break;
            default:
                topCase(rect);
                break;
        }
    }

    private void topCase(Rectangle2D bounds) {
        double axisLength = bounds.getWidth();
        double gridLength = bounds.getHeight();
        // The band sits just above the plot (y = −band) in plot-relative coordinates, and the
        // origin at band-local (0, band) maps back to the plot's top edge once draw translates by
        // the band. A reversed axis starts at the right end.
        Rectangle2D.Double rect = new Rectangle2D.Double(0, -axisLabelWidth, bounds.getWidth(), axisLabelWidth);
        // 注意这里将x轴设置为0，而真正绘图时候，设置为+x方向。
        Point2D.Double origin;
        if (!hasAxisReversed()) {
            origin = new Point2D.Double(0, axisLabelWidth);
        } else {
            origin = new Point2D.Double(bounds.getWidth(), axisLabelWidth);
        }
        setAttr(rect, origin, axisLength, gridLength);
    }

    private void rightCase(Rectangle2D bounds) {
        Rectangle2D.Double rect;
        boolean temp = this instanceof ValueAxisGlyph;
        double gridLength;
        Point2D.Double origin;
        double axisLength;
        // A 2D axis, or any axis that is not a value axis, puts its band right of the plot with
        // the origin at the plot's bottom-right corner (top when reversed). A 3D value axis takes
        // its lengths from the cube instead, and the grid is shortened by the band.
        if (this.getCubic() == null || !temp) {
            axisLength = bounds.getHeight();
            gridLength = bounds.getWidth();
            rect = new Rectangle2D.Double(bounds.getWidth(), 0, axisLabelWidth, bounds.getHeight());
            if (!hasAxisReversed()) {
                origin = new Point2D.Double(0, bounds.getHeight());
            } else {
                origin = new Point2D.Double(0, 0);
            }
        } else {
            axisLength = this.getCubic().getHeight();
            gridLength = this.getCubic().getWidth() - axisLabelWidth;
            rect = new Rectangle2D.Double(0, 0, axisLabelWidth, axisLength);
            origin = new Point2D.Double(axisLabelWidth, axisLength);
        }
        setAttr(rect, origin, axisLength, gridLength);
    }

    private void bottomCase(Rectangle2D bounds) {
        boolean temp = this instanceof ValueAxisGlyph;
        double gridLength;
        Rectangle2D.Double rect;
        Point2D.Double origin;
        double axisLength;
        // In 2D the band starts at the plot's bottom edge and the origin is its top-left corner
        // (right end when reversed). In 3D the band is placed at the cube's height minus the band,
        // and the grid fills what remains above it.
        if (this.getCubic() == null || !temp) {
            axisLength = bounds.getWidth();
            gridLength = bounds.getHeight();
            //下轴时，矩形y轴从bounds开始
            rect = new Rectangle2D.Double(0, bounds.getHeight(), bounds.getWidth(), axisLabelWidth);
            if (!hasAxisReversed()) {
                origin = new Point2D.Double(0, 0);
            } else {
                origin = new Point2D.Double(bounds.getWidth(), 0);
            }
        } else {
            axisLength = this.getCubic().getWidth();
            gridLength = this.getCubic().getHeight() - axisLabelWidth;
            rect = new Rectangle2D.Double(0, gridLength, axisLength, axisLabelWidth);
            // 注意这里将x轴设置为0，而真正绘图时候，设置为+x方向。
            origin = new Point2D.Double(0, gridLength);
        }
        setAttr(rect, origin, axisLength, gridLength);
    }

    private void leftCase(Rectangle2D bounds) {
        Rectangle2D.Double rect;
        Point2D.Double origin;
        boolean temp = this instanceof ValueAxisGlyph;
        double axisLength;
        double gridLength;
        if (this.getCubic() == null || !temp) {
            axisLength = bounds.getHeight();
            gridLength = bounds.getWidth();
            // In 2D the band sits left of the plot, and the origin is on its right edge at the
            // plot's bottom (top when reversed). The 3D layout is the same as for a right axis.
            rect = new Rectangle2D.Double(-axisLabelWidth, 0, axisLabelWidth, bounds.getHeight());
            if (!hasAxisReversed()) {
                origin = new Point2D.Double(axisLabelWidth, bounds.getHeight());
            } else {
                origin = new Point2D.Double(axisLabelWidth, 0);
            }
        } else {
            axisLength = this.getCubic().getHeight();
            gridLength = this.getCubic().getWidth() - axisLabelWidth;
            rect = new Rectangle2D.Double(0, 0, axisLabelWidth, axisLength);
            origin = new Point2D.Double(axisLabelWidth, axisLength);
        }
        setAttr(rect, origin, axisLength, gridLength);
    }

    /**
     * Replaces bounds with a new band rectangle; unitLength is not set here.
     */
    private void setAttr(Rectangle2D rect, Point2D origin, double axisLength, double gridLength) {
        setBounds(rect);
        setOrigin(origin);
        setAxisLength(axisLength);
        setAxisGridLength(gridLength);
    }

    /**
     * 计算标签的最大长度
     *
     * @return 长度
     */
    protected abstract double getMaxLabelWidthAndInitStartEndLabelDim(int index);

    /**
     * 根据坐标轴位置，得到相应的标签的高和宽
     *
     * @param s 字符串
     * @return 根据轴的位置(top,bottom,left,right)，返回宽度或者高度
     */
    protected double getAxisLabelWidth(String s, int index) {
        Dimension2D dim = getAxisLabelDim(s, index);
        // Measures how far a label reaches across the band: height for top or bottom axes, width
        // for side axes.
        if (shouldBeHeight()) {
            return dim.getHeight();
        } else {
            return dim.getWidth();
        }

    }

    /**
     * 得到标签的宽度和高度
     *
     * @param s     标签
     * @param index
     * @return 宽度和高度
     */
    protected Dimension2D getAxisLabelDim(String s, int index) {
        // A null label measures 0×0, and a null text style falls back to a default TextAttr.
        if (s != null) {
            TextAttr attr = getTextAttr();
            if (attr == null) {
                attr = new TextAttr();
            }
            return GlyphUtils.calculateTextDimensionWithRotation(s, attr, index);
        }
        return new Dimension(0, 0);
    }

    protected boolean shouldBeHeight() {
        // True for top (1) and bottom (3) axes, whose label band thickness is a vertical size.
        return getPosition() == 1 || getPosition() == 3;
    }

    /*
     * 将数值转化为字符串
	 */
    protected String value2String(double d) {
        String result = null;
        // An explicit Format wins; otherwise ChartBaseUtils.generalFormat turns the number into
        // text.
        Format format = getFormat();
        if (format != null) {
            result = format.format(new Double(d));
        } else {
            result = ChartBaseUtils.generalFormat(d);
        }
        return result;
    }

    /**
     * 得到坐标轴的原点
     *
     * @return 坐标
     */
    public Point2D getOrigin() {
        // Null until init has run.
        return originPoint;
    }

    protected void setOrigin(Point2D origin) {
        originPoint = origin;
    }

    /**
     * 得到坐标在VIEW中的位置坐标，画图的起始点
     *
     * @return 坐标
     */
    public double getCrossValueInPlot() {
        return 0;
    }

    /**
     * 得到坐标轴整个的长度
     *
     * @return 长度
     */
    public double getAxisLength() {
        return axisLength;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    public void setCustomSecUnit(boolean isCustomSecUnit) {
        this.isCustomSecUnit = isCustomSecUnit;
    }

    protected boolean isCustomSecUnit() {
        return isCustomSecUnit;
    }

    public double getUnitLen() {
        return unitLength;
    }

    public void setUnitLen(double unitLength) {
        this.unitLength = unitLength;
    }

    protected double getAxisGridLength() {
        return axisGridLength;
    }

    protected void setAxisGridLength(double axisGridLength) {
        this.axisGridLength = axisGridLength;
    }

    /**
     * Null means no title: drawAxisTitle skips it, the title takes no layout space, and neither
     * JSON writer emits it.
     */
    private TextGlyph titleGlyph = null;


    public void setTitleGlyph(TextGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    /**
     * @return 计算预留位置
     */
    public abstract double getPreLeftWidth4DataSheet(int index);


    /**
     * Null before any layout; draw then returns at once and getShape returns an empty rectangle.
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /*
     * 设置坐标轴布局的矩形边界
	 */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
        this.plotZeroBounds = plotZeroBounds;
    }

    public Rectangle2D getPlotZeroBounds() {
        return plotZeroBounds;
    }

    public Rectangle2D getPlotLastBounds() {
        return plotLastBounds;
    }

    /**
     * The custom flags decide whether changedAttrToJSONObject writes minValue and maxValue;
     * toJSONObject writes both values regardless.
     */
    private boolean isCustomSecUnit = false;
    protected boolean isCustomMinValue = false;    // 最小值是否自定义
    protected double minValue = 0D;    // 自定义时候的最小值
    protected boolean isCustomMaxValue = false;    // 最大值是否自定义
    protected double maxValue = 0D;    // 自定义时候的最大值
    private boolean isZoom = false;    //是否被缩放

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * Sets both ends without touching the custom flags.
     */
    public void setMinMaxValue(double min, double max) {
        minValue = min;
        maxValue = max;
    }

    public void setCustomMinValue(boolean isCustomMinValue) {
        this.isCustomMinValue = isCustomMinValue;
    }

    protected boolean isCustomMinValue() {
        return isCustomMinValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    protected boolean isCustomMaxValue() {
        return isCustomMaxValue;
    }

    /*
     * 是否缩放
	 */
    public void setZoom(boolean isZoom) {
        this.isZoom = isZoom;
    }

    /**
     * 是否缩放
     *
     * @return true为是，否则为false
     */
    public boolean isZoom() {
        return isZoom;
    }

    /*
     * 根据绘图单位尺寸和坐标轴中数据点的单位尺寸扩充坐标轴的坐标范围
	 */
    public abstract void initMinMaxValue(double unitLen, double pointLen);

    /*
	 * 默认返回主刻点索引
	 */
    public int getTickIndex4Value(int v) {
        return v;
    }


    /**
     * Main ticks point outward at full length by default; minor ticks point inward, so they take
     * no band space.
     */
    protected int tickMarkType = 2;
    protected int secTickMarkType = 1;

    /**
     * 设置主刻点的类型
     *
     * @param type 类型
     */
    public void setTickMarkType(int type) {
        tickMarkType = type;
    }

    /**
     * 得到主刻点的类型
     *
     * @return 类型
     */
    public int getTickMarkType() {
        return tickMarkType;
    }

    /**
     * 设置次刻点的类型
     *
     * @param type 类型
     */
    public void setSecTickMarkType(int type) {
        secTickMarkType = type;
    }

    /**
     * 得到次刻点的类型
     *
     * @return 类型
     */
    public int getSecTickMarkType() {
        return secTickMarkType;
    }


    protected int mainGridStyle = 0;

    /**
     * 设置坐标轴主网格线的样式
     *
     * @param style 样式
     */
    public void setMainGridStyle(int style) {
        mainGridStyle = style;
    }

    /**
     * 得到坐标轴主网格线的样式
     *
     * @return 样式
     */
    public int getMainGridStyle() {
        return mainGridStyle;
    }

    /**
     * When null, both JSON writers leave the grid color out.
     */
    protected Color mainGridColor = null;

    /**
     * 设置坐标轴主网格线的颜色
     *
     * @param color 颜色
     */
    public void setMainGridColor(Color color) {
        mainGridColor = color;
    }

    /**
     * 得到坐标轴主网格线的颜色
     *
     * @return 颜色
     */
    public Color getMainGridColor() {
        return mainGridColor;
    }

    /**
     * Gray by default; null stops tick drawing in drawTickLine, while toJSONObject still writes it
     * every time.
     */
    protected Color lineColor = new Color(176, 176, 176);

    /**
     * 设置坐标轴的颜色
     *
     * @param lineColor 颜色
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * 得到坐标轴的颜色
     *
     * @return 颜色
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Style 0 suppresses tick lines; it is compared with the default style in putLineInfo.
     */
    protected int lineStyle = 1;

    /**
     * 设置坐标轴的样式
     *
     * @param style 样式
     */
    public void setLineStyle(int style) {
        lineStyle = style;
    }

    /**
     * 得到坐标轴的样式
     *
     * @return 样式
     */
    public int getLineStyle() {
        return lineStyle;
    }

    protected TextAttr textAttr = new TextAttr();

    /**
     * 设置坐标轴的文本属性
     *
     * @param attr 属性
     */
    public void setTextAttr(TextAttr attr) {
        textAttr = attr;
    }

    /**
     * 得到坐标轴的文本属性
     *
     * @return 属性
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }

    protected Format format;

    /**
     * 设置坐标轴标签的格式
     *
     * @param format 格式
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * 得到坐标轴标签的格式
     *
     * @return 格式
     */
    public Format getFormat() {
        return format;
    }


    /**
     * Defaults to bottom (3).
     */
    protected int position = 3;

    /**
     * 设置坐标轴的位置
     *
     * @param position 类型
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 得到坐标轴的位置
     *
     * @return 类型
     */
    public int getPosition() {
        return position;
    }

    /**
     * Flips where init puts the origin and the direction getPoint2D steps in.
     */
    protected boolean axisReversed = false;

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    /**
     * When non-zero, the path-based drawLabel draws every label without checking for overlap; it
     * is written as "gap" in the changed-attribute JSON.
     */
    protected int labelNumber = 0;

    /**
     * 设置坐标轴标签的显示的步长
     *
     * @param number 步长
     */
    public void setLabelNumber(int number) {
        labelNumber = number;
    }

    /**
     * 坐标轴标签的显示的步长
     *
     * @return 步长
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    /**
     * Only written to JSON here; no drawing path in this class reads it.
     */
    protected boolean isLabelWrap = false;

    public void setLabelWrap(boolean isLabelWrap) {
        this.isLabelWrap = isLabelWrap;
    }

    protected boolean isArrowShow = false;

    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }

    public boolean isArrowShow() {
        return isArrowShow;
    }

    // 是否显示轴标签
    protected boolean isShowAxisLabel = true;

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public boolean isLog() {
        return false;
    }

    /**
     * 普通值轴设置为非log
     */
    public void setLog(boolean b) {
    }

    /**
     * 普通值轴设置为非百分比
     *
     * @return 是否为百分比轴
     */
    public boolean isPercentage() {
        return false;
    }

    private String axisType = "";

    public void setAxisType(String type) {
        axisType = type;
    }

    public String getAxisType() {
        return axisType;
    }

    /**
     * Built from a string so the step is exact; getTickSamplingTime divides the value span by it.
     */
    protected BigDecimal mainUnit = new BigDecimal("1");

    /**
     * 主刻点单位
     */
    public void setMainUnit(BigDecimal mainUnit) {
        this.mainUnit = mainUnit;
    }

    public double getMainUnit() {
        return mainUnit.doubleValue();
    }

    public BigDecimal getBigDecimalMainUnit() {
        return mainUnit;
    }

    private boolean isCustomMainUnit = false;

    public void setCustomMainUnit(boolean isCustomMainUnit) {
        this.isCustomMainUnit = isCustomMainUnit;
    }

    public boolean isCustomMainUnit() {
        return isCustomMainUnit;
    }


    // 最小值那端的标签大小
    protected transient Dimension2D startLabelDim = new Dimension(0, 0);

    // 最大值那端的标签大小
    protected transient Dimension2D endLabelDim = new Dimension(0, 0);

    public Dimension2D getTitleDim() {
        return titleDim;
    }

    public Point2D getPointInBounds(double v) {
        // Clamps to [cross value, arrow value] before mapping, so with range 0–100, v = 120 maps
        // as 100; if cross exceeds arrow, the arrow value wins because it is checked last.
        if (v < getCrossValue()) {
            v = getCrossValue();
        }
        if (v > getArrowValue()) {
            v = getArrowValue();
        }
        return getPoint2D(v);
    }

    /**
     * 计算两个值之间的像素长度
     *
     * @param v1,v2 计算这两个值之间的像素长度
     * @return
     */
    public double get2ValueLength(double v1, double v2) {
        Point2D p1 = getPointInBounds(v1);
        Point2D p2 = getPointInBounds(v2);
        double distance = 0;
        // Side axes measure along y, others along x; with unitLength 3, values 10 and 30 are 60 px
        // apart.
        if (this.position == 2 || this.position == 4) {
            distance = Math.abs(p1.getY() - p2.getY());
        } else {
            distance = Math.abs(p1.getX() - p2.getX());
        }
        return distance;
    }

    /**
     * 返回值value对应的点,所有的Value计算点，都需要经过此方法
     *
     * @param value
     * @return
     */
    public Point2D getPoint2D(double value) {
        Point2D.Double point2D = null;
        double temp = value - getCrossValue();
        if (getPosition() == 2) {
            // A left axis goes up from the origin unless it is reversed or the origin sits at the
            // band's top edge; origin (39, 300), unit 3, cross 0 and value 50 give (39, 150).
            if (this.getBounds().getY() != originPoint.getY() && !hasAxisReversed()) {
                point2D = new Point2D.Double(originPoint.getX(), originPoint.getY() - this.unitLength * temp);
            } else {
                point2D = new Point2D.Double(originPoint.getX(), originPoint.getY() + this.unitLength * temp);
            }
        } else if (getPosition() == 4) {
            // A right axis goes up (negative y) normally and down when reversed.
            double a = hasAxisReversed() ? unitLength * temp : -unitLength * temp;
            point2D = new Point2D.Double(originPoint.getX(), originPoint.getY() + a);
        } else if (getPosition() == 1 || getPosition() == 3) {
            // 注意这里对于坐标轴的反转处理
            double a = hasAxisReversed() ? -unitLength * temp : unitLength * temp;
            // Horizontal axes go right from the origin, or left when reversed; a reversed origin
            // at x 400 with unit 3 puts value 50 at x 250.
            point2D = new Point2D.Double(originPoint.getX() + a, originPoint.getY());
        }
        return point2D;
    }

    /**
     * 根据数值得到坐标轴上的刻点
     *
     * @param v       数值
     * @param length  刻点的长度
     * @param tickStyle 刻点的类型
     * @return 直线
     */
    protected Line2D getTickLine(double v, int length, int tickStyle) {
        // Maps the value to its point on the axis, then builds the tick line around it.
        Point2D point2D = getPoint2D(v);

        return getTickLineByCenterPoint(point2D, length, tickStyle);

    }

    protected Line2D getTickLineByCenterPoint(Point2D point2D, int length, int tickStyle) {
        Point2D.Double pointLeft = new Point2D.Double(point2D.getX() - length, point2D.getY());
        Point2D.Double pointRight = new Point2D.Double(point2D.getX() + length, point2D.getY());
        Point2D.Double pointUp = new Point2D.Double(point2D.getX(), point2D.getY() - length);
        Point2D.Double pointDown = new Point2D.Double(point2D.getX(), point2D.getY() + length);

        // Style 3 crosses the axis with half the length on each side, using integer division, so
        // length 5 draws 2 px out and 2 px in.
        if (tickStyle == 3) {
            Point2D.Double pointLeftHalf = new Point2D.Double(point2D.getX() - length / 2, point2D.getY());
            Point2D.Double pointRightHalf = new Point2D.Double(point2D.getX() + length / 2, point2D.getY());
            Point2D.Double pointUpHalf = new Point2D.Double(point2D.getX(), point2D.getY() - length / 2);
            Point2D.Double pointDownHalf = new Point2D.Double(point2D.getX(), point2D.getY() + length / 2);
            if (getPosition() == 2 || getPosition() == 4) {    // 左轴或者右轴
                return new Line2D.Double(pointLeftHalf, pointRightHalf);
            }
            return new Line2D.Double(pointUpHalf, pointDownHalf);
        } else if (tickStyle == 1) {
            // Style 1 points into the plot: right from a left axis, down from a top axis, left
            // from a right axis, up from a bottom axis.
            if (getPosition() == 2) {    // 左轴
                return new Line2D.Double(point2D, pointRight);
            } else if (getPosition() == 1) {    //上轴
                return new Line2D.Double(point2D, pointDown);
            } else if (getPosition() == 4) {    // 右轴
                return new Line2D.Double(point2D, pointLeft);
            } else {    // 下轴
                return new Line2D.Double(point2D, pointUp);
            }
        } else if (tickStyle == 2) {
            // Style 2 points away from the plot, into the label band.
            if (getPosition() == 2) {    // 左轴
                return new Line2D.Double(point2D, pointLeft);
            } else if (getPosition() == 1) {    // 上轴
                return new Line2D.Double(point2D, pointUp);
            } else if (getPosition() == 4) {    // 右轴
                return new Line2D.Double(point2D, pointRight);
            } else {    // 下轴
                return new Line2D.Double(point2D, pointDown);
            }
        }

        // Any other style yields null, and drawTickLine then draws nothing.
        return null;
    }

    /**
     * Only written to JSON here.
     */
    private boolean drawBetweenTick = false;

    public void setDrawBetweenTick(boolean isBetween) {
        drawBetweenTick = isBetween;
    }

    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    /**
     * When set, value axes use the 3D layout in init.
     */
    private transient Cubic cubic;

    public void setCubic(Cubic cubic) {
        this.cubic = cubic;
    }

    public Cubic getCubic() {
        return cubic;
    }

    protected transient Cubic threeDBase;

    public Cubic getThreeDBase() {
        return threeDBase;
    }

    public void setThreeDBase(Cubic threeDBase) {
        this.threeDBase = threeDBase;
    }

    /**
     * Written to JSON as "smallTickLength".
     */
    private double secUnit = 0.2;

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public double getSecUnit() {
        return secUnit;
    }

    /*
     * 得到坐标轴显示的单位
	 */
    public String getShowUnit() {
        return null;
    }


    /**
     * 根据数值，在坐标轴上添加标签
     *
     * @param value  数值，在坐标轴上的位置
     * @param offset 偏移
     * @param label  标签
     */
    protected void drawLabel(Graphics g, double value, double offset, String label, int index) {
        // Places the label at its tick, cuts it to fit the box with an ellipsis if needed, and
        // draws it.
        if (!isShowAxisLabel) {
            //	不需要画轴的文字了
            return;
        }
        // 获取标签的大小和位置
        Rectangle2D rect = getLabelBounds(value, offset, label, index);
        // The label is cut to fit the rectangle before drawing.
        GlyphUtils.drawStrings(g, changeAxisLabelStringWithLabelBounds(label, rect, index), this.textAttr, rect, index);
    }

    protected void drawLabelWrapWhenNeed(Graphics g, double value, double offset, String label, int index) {
        if (!isShowAxisLabel) {
            //	不需要画轴的文字了
            return;
        }
        // Align 0 wraps text horizontally and align 1 stacks it vertically; any other alignment
        // draws nothing here.
        if (this.textAttr.getAlignText() == 0) {
            drawTextHorizontalWrap(g, value, offset, label, index);
        } else if (this.textAttr.getAlignText() == 1) {
            drawTextVerticalWrap(g, value, offset, label, index);
        }
    }

    private void drawTextVerticalWrap(Graphics g, double value, double offset, String label, int index) {
        double axisTickLengthShow = getTickLengthShow();
        double span = 4.0;
        double gap = span + axisTickLengthShow;
        //	先判断这段谁画
        Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, index);
        // The room is the band thickness minus tick gap for top or bottom axes, or one unit minus
        // 6 for side axes; band 39 with 5 px ticks gives 39 − 9 = 30.
        double maxHeightOrWidth = shouldBeHeight() ? axisLabelWidth - gap : this.unitLength - TOP_AND_DOWN_GAP;
        if (dimension2D.getHeight() <= maxHeightOrWidth) {
            Rectangle2D rect = getLabelBounds(value, offset, label, index);
            GlyphUtils.drawStrings(g, changeAxisLabelStringWithLabelBounds(label, rect, index), this.textAttr, rect, index);
        } else {
            //	竖着写的文字
            drawLabelVerticalWrap(g, value, offset, label, index);
        }
    }

    private void drawLabelVerticalWrap(Graphics g, double value, double offset, String label, int index) {
        double startX = 0;
        double startY = 0;
        double axisTickLengthShow = getTickLengthShow();
        double span = 4.0;
        double gap = span + axisTickLengthShow;
        // A single "a" gives a one-character size that is reserved as spacing between neighbouring
        // labels.
        Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation("a", textAttr, index);
        double maxHeight;
        double maxWidth;
        if (shouldBeHeight()) {
            maxHeight = axisLabelWidth - gap;
            maxWidth = unitLength - dimension2D.getWidth();
        } else {
            maxHeight = unitLength - TOP_AND_DOWN_GAP;
            maxWidth = axisLabelWidth - gap;
        }
        ArrayList<String> strs = new ArrayList<String>();
        // Fills strs with the columns to draw and returns their total width including gaps.
        double calculateWidthUsed = calculateWidthUsed(label, maxHeight, maxWidth, index, strs);
        //	先求标签的起点
        Point2D point2D = getPoint2D(value + offset);
        Point point;
        // A left axis starts gap px left of the tick and centres on the height budget; other
        // positions start half the used width right of the tick and gap px below it, so the block
        // is centred on the tick.
        if (getPosition() == 2) {
            point = new Point((int) (point2D.getX() - gap), (int) (point2D.getY() - maxHeight / 2));
        } else {
            point = new Point((int) (point2D.getX() + calculateWidthUsed / 2), (int) (point2D.getY() + gap));
        }
        double nextPointX = point.getX();
        // Columns are drawn right to left, each one's right edge at nextPointX, stepping left by
        // its width plus 3.
        for (int i = 0; i < strs.size(); i++) {
            String str = strs.get(i);
            Dimension2D temp = GlyphUtils.calculateTextDimensionWithRotation(str, textAttr, index);
            Rectangle2D.Double rectangle = new Rectangle2D.Double(nextPointX - temp.getWidth(), point.getY(), temp.getWidth(), temp.getHeight());
            GlyphUtils.drawStrings(g, str, textAttr, rectangle, index);
            nextPointX -= (temp.getWidth() + 3);
        }
    }

    private double calculateWidthUsed(String label, double maxHeight, double maxWidth, int index, ArrayList<String> strList) {
        double lastWidth = 0;
        // Starts at −3 so the first added 3 px gap cancels out. Each pass adds 3 plus the measured
        // width of one column, and passes stop once the width budget is reached or the text is
        // used up.
        double widthUsed = -3;
        do {
            widthUsed += 3;
            int i = 1;
            for (; i <= label.length(); i++) {
                Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(label.substring(0, i), textAttr, index);
                boolean isUsedOut = dimension2D.getWidth() >= maxWidth || dimension2D.getHeight() > maxHeight;
                // If not even one character fits, one "…" column is emitted and the rest of the
                // text is dropped.
                if (i == 1 && isUsedOut) {
                    label = "";
                    strList.add("…");
                    widthUsed += GlyphUtils.calculateTextDimensionWithRotation("…", textAttr, index).getWidth();
                    break;
                } else if (dimension2D.getHeight() > maxHeight && i != 1) {
                    // The first prefix that is too tall ends the column one character earlier; the
                    // rest carries over to the next pass.
                    strList.add(label.substring(0, i - 1));
                    label = label.substring(i - 1);
                    widthUsed += dimension2D.getWidth();
                    lastWidth = dimension2D.getWidth();
                    break;
                } else if (i == label.length()) {
                    // The remaining text fits in one column and ends the loop.
                    strList.add(label);
                    label = "";
                    widthUsed += dimension2D.getWidth();
                    lastWidth = dimension2D.getWidth();
                }
            }
        } while (widthUsed < maxWidth && !StringUtils.isEmpty(label));
        // All text placed: the full width is returned.
        if (StringUtils.isEmpty(label)) {
            return widthUsed;
        }
        //	还剩下点文本没画,先把超出那一点删除
        strList.remove(strList.size() - 1);
        // The column that overran the width was removed above; the one before it is shortened to
        // end in "…". With 12 px columns and maxWidth 50, the width reaches 57, and 57 − 12 − 3 =
        // 42 is returned.
        if (strList.isEmpty()) {
            strList.add("…");
        } else {
            String str = strList.get(strList.size() - 1);
            strList.remove(strList.size() - 1);
            strList.add(calculateStr4VerticalWithEllipse(maxHeight, str, index));
        }
        // Excludes the removed column and its gap.
        return widthUsed - lastWidth - 3;
    }



    private String calculateStr4VerticalWithEllipse(double maxHeight, String str, int index) {
        // Finds the longest prefix that, with "…" added, stays within maxHeight; if every prefix
        // fits, str comes back unchanged, without an ellipsis.
        for (int i = 1; i < str.length() + 1; i++) {
            Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(str.substring(0, i) + "…", textAttr, index);
            if (dimension2D.getHeight() > maxHeight) {
                if (i == 0) {
                    return "…";
                }
                return str.substring(0, i - 1) + "…";
            }
        }
        return str;
    }

    private void drawTextHorizontalWrap(Graphics g, double value, double offset, String label, int index) {
        double axisTickLengthShow = getTickLengthShow();
        double span = 4.0;
        double gap = span + axisTickLengthShow;
        // Top or bottom labels may be one unit wide less one character; side labels may be as wide
        // as the band minus the tick gap. Wider labels wrap.
        if (shouldBeHeight()) {
            Rectangle2D rectangle = getLabelBounds(value, offset, label, index);
            Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation("a", textAttr, index);
            Dimension2D dimension2D1 = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, index);
            if (dimension2D1.getWidth() <= unitLength - dimension2D.getWidth()) {
                GlyphUtils.drawStrings(g, changeAxisLabelStringWithLabelBounds(label, rectangle, index), this.textAttr, rectangle, index);
            } else {
                drawLabelWrap4AxisTopOrDown(g, value, offset, rectangle, dimension2D, label, index);
            }
        } else {
            Rectangle2D rectangle = getLabelBounds4WrapWhenAxisLeftOrRight(value, offset, label, index);
            Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation("a", textAttr, index);
            Dimension2D dimension2D1 = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, index);
            double maxWidth = axisLabelWidth - gap;
            // The test is strict, so a label exactly as wide as the limit still wraps.
            if (dimension2D1.getWidth() < maxWidth) {
                GlyphUtils.drawStrings(g, changeAxisLabelStringWithLabelBounds(label, rectangle, index), this.textAttr, rectangle, index);
            } else {
                drawLabelWrap4AxisLeftOrRight(g, value, offset, rectangle, dimension2D, label, index);
            }
        }
    }

    private void drawLabelWrap4AxisLeftOrRight(Graphics g, double value, double offset, Rectangle2D rectangle, Dimension2D dimension2D, String label, int index) {
        double y = rectangle.getY();
        double startY = y;
        // Lines stack down from the rectangle's top at a pitch of one "a" height plus 4, within
        // one unit length minus 6.
        double maxHeight = unitLength - TOP_AND_DOWN_GAP;
        double axisTickLengthShow = getTickLengthShow();
        double span = 4.0;
        double gap = span + axisTickLengthShow;
        double maxWidth = axisLabelWidth - gap;
        while (true) {
            // Stops when one more line would not fit. With 12 px lines (pitch 16) and maxHeight
            // 34, the first line is plain; the line at y 16 gets the ellipsis because 16 + 32 >
            // 34; at y 32 the loop stops.
            if (y + dimension2D.getHeight() + span >= startY + maxHeight) {
                break;
            }
            // Number of leading characters that fit the width; 0 means not even one does, so a
            // centred "…" is drawn and the loop ends.
            int length = calculateLoactionWithOutEllipsis(label, index, maxWidth);
            if (length == 0) {
                Rectangle2D ellipsisBounds = getLabelBounds4WrapWhenAxisLeftOrRight(value, offset, "…", index);
                GlyphUtils.drawStrings(g, "…", textAttr, ellipsisBounds, index);
                break;
            }
            String subText = label.substring(0, length);
            //	根据现在label的长度知道行数，1种是都画完，2种是画一行之后剩下几行但是超出了可显示范围
            if (length == label.length()) {
                Rectangle2D didiRectBounds = getLabelBounds4WrapWhenAxisLeftOrRight(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
                break;
            } else if (y + (dimension2D.getHeight() + span) * 2 > startY + maxHeight) {
                // No room for a further line, so this one is cut to fit with "…". The loop does
                // not break here; the top check ends it on the next pass.
                length = calculateLocationWithEllipsis(label, index, maxWidth);
                subText = label.substring(0, length) + "…";
                Rectangle2D didiRectBounds = getLabelBounds4WrapWhenAxisLeftOrRight(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
            } else {
                Rectangle2D didiRectBounds = getLabelBounds4WrapWhenAxisLeftOrRight(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
            }
            // Drops the drawn characters; each line's x comes from its own text, while its y is
            // the running line position.
            label = label.substring(length);
            y += (dimension2D.getHeight() + span);


        }
    }

    private void drawLabelWrap4AxisTopOrDown(Graphics g, double value, double offset, Rectangle2D rectangle, Dimension2D dimension2D, String label, int index) {
        double y = rectangle.getY();
        double startY = y;
        double span = 4.0;
        //	先计算换行，到底多少行
        while (true) {
            // The same wrapping for top and bottom axes: the height budget is the whole band
            // thickness and the width budget is one unit length less one character.
            if (y + dimension2D.getHeight() + span >= startY + axisLabelWidth) {
                break;
            }
            //	第一行的字符个数
            int length = calculateLoactionWithOutEllipsis(label, index, unitLength - dimension2D.getWidth());
            // Not one character fits the unit width, so only an ellipsis is drawn at the tick.
            if (length == 0) {
                // 说明放不下了，画个省略号就走人
                Rectangle2D ellipsisBounds = getLabelBounds(value, offset, "…", index);
                GlyphUtils.drawStrings(g, "…", textAttr, ellipsisBounds, index);
                break;
            }
            String subText = label.substring(0, length);
            //	根据现在label的长度知道行数，1种是都画完，2种是画一行之后剩下几行但是超出了可显示范围
            if (length == label.length()) {
                Rectangle2D didiRectBounds = getLabelBounds(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
                // The rest of the label fits on this line, so it is drawn whole.
                break;
            } else if (y + (dimension2D.getHeight() + span) * 2 > startY + axisLabelWidth) {
                //	已经不可能画完了，画一部分然后加个省略号吧
                length = calculateLocationWithEllipsis(label, index, unitLength - dimension2D.getWidth());
                subText = label.substring(0, length) + "…";
                Rectangle2D didiRectBounds = getLabelBounds(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
            } else {
                Rectangle2D didiRectBounds = getLabelBounds(value, offset, subText, index);
                GlyphUtils.drawStrings(g, subText, textAttr, new Rectangle2D.Double(didiRectBounds.getX(), y, didiRectBounds.getWidth(), didiRectBounds.getHeight()), index);
            }
            label = label.substring(length);
            y += (dimension2D.getHeight() + span);
        }
    }

    /**
     * Returns the length of the longest prefix whose width is at most maxWidth; i = 0 measures the
     * empty string, and the whole length is returned if everything fits.
     */
    private int calculateLoactionWithOutEllipsis(String label, int index, double maxWidth) {
        int length = 0;
        for (int i = 0; i <= label.length(); i++) {
            Dimension2D dimension2D1 = GlyphUtils.calculateTextDimensionWithRotation(label.substring(0, i), textAttr, index);
            if (dimension2D1.getWidth() > maxWidth) {
                length = i == 0 ? 0 : i - 1;
                return length;
            } else if (i == label.length()) {
                length = label.length();
                return length;
            }
        }
        return length;
    }



    protected int calculateLocationWithEllipsis(String label, int index, double maxWidth) {
        int j = 0;
        // Returns the longest prefix length that still fits with "…" added; 0 means even "…" alone
        // is too wide or only the bare ellipsis fits.
        for (int i = 0; i < label.length() + 1; i++) {
            Dimension2D temp = GlyphUtils.calculateTextDimensionWithRotation(label.substring(0, i) + "…", textAttr, index);
            if (temp.getWidth() > maxWidth) {
                j = i == 0 ? 0 : i - 1;
                return j;
            }
        }
        j = label.length();
        return j;
    }

    protected String changeAxisLabelStringWithLabelBounds(String label, Rectangle2D rect, int index) {
        Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, index);
        // Top and bottom axes check the label's height against the box, side axes its width. An
        // over-long label keeps the longest prefix that fits with "…". If no prefix shorter than
        // the whole label overflows, it is returned unchanged.
        if (this.shouldBeHeight()) {
            if (dimension2D.getHeight() > rect.getHeight()) {
                int i = 0;
                for (; i < label.length(); i++) {
                    Dimension2D temp = GlyphUtils.calculateTextDimensionWithRotation(label.substring(0, i) + "…", textAttr, index);
                    if (temp.getHeight() > rect.getHeight()) {
                        return i == 0 ? "…" : label.substring(0, i - 1) + "…";
                    }
                }
            }
        } else {
            if (dimension2D.getWidth() > rect.getWidth()) {
                int i = 0;
                for (; i < label.length(); i++) {
                    Dimension2D temp = GlyphUtils.calculateTextDimensionWithRotation(label.substring(0, i) + "…", textAttr, index);
                    if (temp.getWidth() > rect.getWidth()) {
                        return i == 0 ? "…" : label.substring(0, i - 1) + "…";
                    }
                }
            }
        }
        return label;
    }

    /**
     * 添加到已经有标签的path中
     *
     * @param g
     * @param value
     * @param offset
     * @param label
     * @param path
     */
    protected void drawLabel(Graphics g, double value, double offset, String label, GeneralPath path, int index) {
        // path gathers the rectangles of labels already drawn, so a label that would overlap one
        // of them is skipped.
        if (!isShowAxisLabel) {
            //	不需要画轴的文字了
            return;
        }
        Rectangle2D rect = getLabelBounds(value, offset, label, index);
        label = changeAxisLabelStringWithLabelBounds(label, rect, index);
        // A fixed label step bypasses the overlap check and adds nothing to path.
        if (getLabelNumber() != 0) {
            GlyphUtils.drawStrings(g, label, this.textAttr, rect, index);
            return;
        }
        // Only labels that do not overlap are recorded and drawn, so the first label drawn in an
        // area wins.
        if (!path.intersects(rect)) {
            path.append(rect, false);
            GlyphUtils.drawStrings(g, label, this.textAttr, rect, index);
        }
    }

    /**
     * 计算抽样次数
     *
     * @return
     */
    public int getTickSamplingTime() {
        // With span 100, unit 1 and axis 300, count is 100: step 1 gives 3 px and step 4 gives 12
        // px, still too close, while step 5 gives 300 / 20 = 15 and is returned. An axis 15 px
        // long or shorter returns 1 without looping.
        double span = this.getMaxValue() - this.getMinValue();
        double count = span / mainUnit.doubleValue();
        int samplingTime = DEFAULT_SAMPLING_TIME;
        //刻点间距小于最小跨度时增加抽样次数
        while (this.axisLength > MIN_TICK_LENGTH) {
            // Tick spacing is axisLength divided by the ticks drawn, ceil(count / samplingTime).
            // Example: span 100, mainUnit 10, axisLength 300 gives spacing 30 at time 1, so 1 is
            // returned. The loop always ends: once the divisor reaches 1 the spacing equals
            // axisLength, which the loop condition already requires to exceed MIN_TICK_LENGTH. A
            // zero span makes the divisor 0, so the spacing is infinite and the loop exits at
            // once.
            double tickLength = this.axisLength / Math.ceil(count / samplingTime);
            if (tickLength < MIN_TICK_LENGTH) {
                samplingTime++;
                continue;
            }
            break;
        }
        return samplingTime;
    }

    protected Rectangle2D getLabelBounds4WrapWhenAxisLeftOrRight(double value, double offset, String label, int index) {
        // Null for top or bottom axes and before any layout.
        if (plotLastBounds == null || shouldBeHeight()) {
            return null;
        }
        Point2D point2D = getPoint2D(value + offset);
        TextAttr textAttr = getTextAttr();
        if (textAttr == null) {
            textAttr = new TextAttr();
        }
        Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, index);
        double height = dimension2D.getHeight();
        double width = dimension2D.getWidth();
        double axisTickLengthShow = getTickLengthShow();
        double span = 4.0;
        double gap = span + axisTickLengthShow;
        double maxHeight = unitLength - TOP_AND_DOWN_GAP;
        double maxWidth = axisLabelWidth - gap;
        // Estimates the wrapped block: each whole multiple of maxWidth in the width adds one line
        // of height plus 4, capped at unitLength − 6. Width 100, limit 30 and height 12 give 12 +
        // 16·3 = 60 before the cap.
        if (!shouldBeHeight() && width > maxWidth) {
            int i = (int) (width / maxWidth);
            width = maxWidth;
            height += (height + span) * i;
            height = Math.min(height, maxHeight);
        }
        Rectangle2D.Double textRect;
        // A left axis puts the block gap px left of the tick; other positions put it gap px to the
        // right, centred vertically on the tick.
        if (getPosition() == 2) {
            textRect = new Rectangle2D.Double(point2D.getX() - width - gap,
                    point2D.getY() - height / 2, width, height);
        } else {
            textRect = new Rectangle2D.Double(point2D.getX() + gap,
                    point2D.getY() - height / 2, width, height);
        }
        return textRect;
    }

    /**
     * 获得每个tickLabel的所在位置
     *
     * @param value 值
     * @param orig  原点
     * @param str   显示的值
     * @return Rectangle2D 返回文字矩形
     */
    protected Rectangle2D getLabelBounds(double value, double orig, String str, int index) {
        // Null until calculateAxisGlyph has recorded a plot rectangle.
        if (plotLastBounds == null) {
            return null;
        }
        Point2D point2D = getPoint2D(value + orig);
        TextAttr textAttr = getTextAttr();
        if (textAttr == null) {
            textAttr = new TextAttr();
        }
        Dimension2D dimension2D = GlyphUtils.calculateTextDimensionWithRotation(str, textAttr, index);
        int position = getPosition();
        Rectangle2D.Double textRect = null;
        double span = 4.0;
        double axisTickLengthShow = getTickLengthShow();
        double gap = span + axisTickLengthShow;
        double height = dimension2D.getHeight(), width = dimension2D.getWidth();
        // Size across the band is capped at band thickness minus gap; vertical text on top or
        // bottom axes adds one font size, because its first character needs a full line.
        if (shouldBeHeight()) {
            if (textAttr.getAlignText() == 1) {
                //	由于第一个字需要在带刻点的rect中占据一整行字的宽度
                height += textAttr.getFRFont().getSize();
            }
            height = Math.min(height, axisLabelWidth - gap);
        } else {
            width = Math.min(width, axisLabelWidth - gap);
        }
        // A left label ends gap px left of the tick, a top label ends gap px above it, a right
        // label starts gap px to its right, and a bottom label (any other code) starts gap px
        // below it. For a bottom axis, tick (100, 0), gap 9 and a 40×12 label give (80, 9, 40,
        // 12).
        if (position == 2) {
            // 左坐标轴，先向左挪一个刻点距离
            textRect = new Rectangle2D.Double(point2D.getX() - width - gap,
                    point2D.getY() - height / 2, width, height);
        } else if (position == 1) {
            textRect = new Rectangle2D.Double(point2D.getX() - width / 2, point2D
                    .getY()
                    - height - gap, width, height);
        } else if (position == 4) {
            textRect = new Rectangle2D.Double(point2D.getX() + gap,
                    point2D.getY() - height / 2, width, height);
        } else {
            textRect = new Rectangle2D.Double(point2D.getX() - width / 2, point2D
                    .getY()
                    + gap, width, height);
        }
        return textRect;
    }


    protected void drawTickLine(Graphics g, Line2D tickLine, BasicStroke stroke) {
        if (!shouldDrawTickLine(tickLine)) {
            return;
        }
        // Saves the paint and stroke and puts them back after drawing, so the caller's graphics
        // state is left as it was.
        Graphics2D g2d = (Graphics2D) g;
        Paint temp = g2d.getPaint();
        Stroke prevStroke = g2d.getStroke();
        g2d.setStroke(stroke);
        g2d.setPaint(lineColor);
        g2d.draw(tickLine);
        g2d.setPaint(temp);
        g2d.setStroke(prevStroke);

    }

    /**
     * A missing line, no line color or line style 0 means no tick is drawn.
     */
    private boolean shouldDrawTickLine(Line2D tick) {
        return tick != null && lineColor != null && lineStyle != 0;
    }

    public void draw(Graphics g, int index) {
        // No layout yet, so nothing is drawn.
        if (getBounds() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
//		从坐标系绘图以后，g2d就是全图了，所以不用减去坐标系原点的绝对位置，不过在坐标轴内应该减去坐标系面的绝对位置
        g2d.translate(getBounds().getX(), getBounds().getY());
//        绘制坐标轴主体
        drawAxisLine(g2d, index);
//        绘制坐标轴标题
        drawAxisTitle(g2d, index);
//        批量标注
        drawAfterPlot4AlertValues(g2d, index);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 批量标注直接使用各种图的坐标轴的draw的方法,所以在内部去掉批量标注的子图
     *
     * @param g2d
     */
    protected void drawAfterPlot4AlertValues(Graphics2D g2d, int index) {
    }

    /**
     * The same sequence as draw without the alert step; bounds must already be set, because it is
     * read without a check.
     */
    public void drawWithOutAlert(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        //		从坐标系绘图以后，g2d就是全图了，所以不用减去坐标系原点的绝对位置，不过在坐标轴内应该减去坐标系面的绝对位置
        g2d.translate(getBounds().getX(), getBounds().getY());
//        绘制坐标轴主体
        drawAxisLine(g2d, index);
        //        绘制坐标轴标题
        drawAxisTitle(g2d, index);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 3D drawing does nothing at this level.
     */
    public void draw4ThreeD(Graphics g, int index) {
        return;
    }

    protected abstract void drawAxisLine(Graphics g, int index);

    protected void drawAxisTitle(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        // The title rectangle is recomputed on every draw from the title's preferred size.
        if (titleGlyph != null) {
            Rectangle2D axisTitleBounds = calculatorTitleBounds(index);
            this.titleGlyph.setBounds(axisTitleBounds);
            // The title's own TextAttr is changed for the duration of drawing: vertical text is
            // turned 90° on a left axis and −90° on a right axis, and the old rotation is restored
            // afterwards.
            int oldRotation = titleGlyph.getTextAttr().getRotation();
            //竖排文字时，左右轴的标题临时旋转
            if (titleGlyph.getTextAttr().getAlignText() == 1) {
                if (getPosition() == 2) {
                    titleGlyph.getTextAttr().setRotation(90);
                } else if (getPosition() == 4) {
                    titleGlyph.getTextAttr().setRotation(-90);
                }
            }
            this.titleGlyph.drawAxisTitle(g2d, index);
            if (titleGlyph.getTextAttr().getAlignText() == 1) {
                titleGlyph.getTextAttr().setRotation(oldRotation);
            }
        }
    }


    /*
     * 在坐标轴的箭头处绘制箭头
	 */
    public void drawArrow(Graphics2D g2d, Point2D startPoint, Point2D endPoint) {
        if (this.isArrowShow()) {
            Point2D point = new Point2D.Double(endPoint.getX() - startPoint.getX(), endPoint.getY() - startPoint.getY());
            Point2D temp = new Point2D.Double();
            // The arrow is built past endPoint along the start-to-end direction: shaft end 9 px
            // out, wing base 7 px, tip 15 px, wings 3 px to each side. For start (0, 0) and end
            // (100, 0), the shape has pt1 (109, 0), wings (107, ±3) and tip (115, 0).
            double length = startPoint.distance(endPoint);
            int arrowFoot = 9;
            int arrowLength = 15;
            int arrowHead = 7;
            int halfW = 3;
            temp.setLocation(arrowFoot * point.getX() / length, arrowFoot
                    * point.getY() / length);
            Point2D pt1 = new Point2D.Double(endPoint.getX() + temp.getX(), endPoint.getY()
                    + temp.getY());
            temp.setLocation(arrowLength * point.getX() / length, arrowLength * point.getY() / length);
            Point2D pt2 = new Point2D.Double(endPoint.getX() + temp.getX(), endPoint.getY()
                    + temp.getY());
            temp.setLocation(arrowHead * point.getX() / length, arrowHead * point.getY() / length);
            Point2D head = new Point2D.Double(endPoint.getX() + temp.getX(), endPoint.getY()
                    + temp.getY());
            Point2D pt3 = new Point2D.Double(head.getX() + halfW * (point.getY() / length), head.getY()
                    - halfW * point.getX() / length);
            Point2D ptn3 = new Point2D.Double(head.getX() - halfW * (point.getY() / length), head.getY()
                    + halfW * point.getX() / length);
            double dy = 0;
            // On reversed side axes, if the tip reaches past the plot bottom, the whole arrow is
            // moved up by the overshoot; a tip at y 310 on a plot 300 high moves it up 10.
            // plotLastBounds must be set.
            boolean shouldBeHeight = this.getPosition() == 2 || this.getPosition() == 4;
            boolean ss = this.isArrowShow && this.axisReversed;
            if (shouldBeHeight && ss) {
                //箭头画出去了
                dy = pt2.getY() + this.plotLastBounds.getY() - (this.plotLastBounds.getY() + getPlotLastBounds().getHeight());
                if (dy > 0) {
                    dy = -dy;
                } else {
                    dy = 0;
                }
            }
            // A four-point shape (shaft end, wing, tip, wing) is outlined and filled, after a line
            // from endPoint to the shaft end.
            GeneralPath path = new GeneralPath();
            path.moveTo((float) pt1.getX(), (float) pt1.getY() + dy);
            path.lineTo((float) pt3.getX(), (float) pt3.getY() + dy);
            path.lineTo((float) pt2.getX(), (float) pt2.getY() + dy);
            path.lineTo((float) ptn3.getX(), (float) ptn3.getY() + dy);
            path.closePath();
            g2d.draw(new Line2D.Double(endPoint, new Point2D.Double(pt1.getX(), pt1.getY() + dy)));

            g2d.draw(path);
            g2d.fill(path);
        }
    }

    /**
     * 根据数值得到坐标轴的网格
     *
     * @param v 数值
     * @return 网格
     */
    public Line2D[] getGridLine(double v) {
        // One line from the value's point, reaching the grid length into the plot: right from a
        // left axis, left from a right axis, down from a top axis, up from a bottom axis.
        Point2D p = getPoint2D(v);
        Line2D res[] = new Line2D[1];
        if (this.getPosition() == 2) {
            res[0] = new Line2D.Double(p.getX(), p.getY(), p.getX() + this.getAxisGridLength(), p.getY());
        } else if (this.getPosition() == 4) {
            res[0] = new Line2D.Double(p.getX() - this.getAxisGridLength(), p.getY(), p.getX(), p.getY());

        } else if (this.getPosition() == 1) {
            res[0] = new Line2D.Double(p.getX(), p.getY() + this.getAxisGridLength(), p.getX(), p.getY());

        } else {
            res[0] = new Line2D.Double(p.getX(), p.getY() - this.getAxisGridLength(), p.getX(), p.getY());
        }
        return res;
    }

    /**
     * 返回的是坐标轴连同两端轴标签的shape
     *
     * @return
     */
    public Shape getShape() {
        // Adds half of each end label along the axis; a vertical band 300 high with end label 12
        // and start label 10 gives y − 6 and height 311.
        Rectangle2D bounds = getBounds();
        if (bounds == null) {
            return new Rectangle();
        }
        if (getPosition() == 4 || getPosition() == 2) {
            return getVerticalShapeWithLabel(bounds);
        } else {
            return getHorizontalShapeWithLabel(bounds);
        }
    }

    private Shape getVerticalShapeWithLabel(Rectangle2D bounds) {
        return new Rectangle2D.Double(bounds.getX(), bounds.getY() - endLabelDim.getHeight() / 2,
                bounds.getWidth(), bounds.getHeight() + endLabelDim.getHeight() / 2 + startLabelDim.getHeight() / 2);
    }

    private Shape getHorizontalShapeWithLabel(Rectangle2D bounds) {
        return new Rectangle2D.Double(bounds.getX() - startLabelDim.getWidth() / 2, bounds.getY(),
                bounds.getWidth() + startLabelDim.getWidth() / 2 + endLabelDim.getWidth() / 2,
                bounds.getHeight());
    }

    /*
    * 设置轴标签距离坐标轴本身的距离
    */
    public void setAxisLabelWidth(double axisLabelWidth) {
        this.axisLabelWidth = axisLabelWidth;
    }

    public double getAxisLabelWidth() {
        return axisLabelWidth;
    }

    private Rectangle2D calculatorTitleBounds(int index) {
        Rectangle2D r = null;
        // Size comes from the title's preferred size, but getTopBottomX and getLeftRightY place it
        // using titleDim from the last layout; unknown positions return null.
        Dimension2D tds = titleGlyph.preferredDimension(index);
        int align = titleGlyph.getPosition();
        if (this.getPosition() == 1) {
            r = getTopTitleBounds(tds, align);
        } else if (this.getPosition() == 2) {
            r = getLeftTitleBounds(tds, align);
        } else if (this.getPosition() == 3) {
            r = getBottomTitleBounds(tds, align);
        } else if (this.getPosition() == 4) {
            r = getRightTitleBounds(tds, align);
        }
        return r;
    }

    private Rectangle2D getTopTitleBounds(Dimension2D tds, int align) {
        // Sits 4 px above the band's top edge in band-local coordinates.
        return new Rectangle2D.Double(getTopBottomX(align), -4 - tds.getHeight(), tds.getWidth(), tds.getHeight());
    }

    protected double getTopBottomX(int align) {
        // Align 2 puts the title 8 px before the start, 4 puts it 8 px past the end, and anything
        // else centres it; axis 400 with title 60 gives 170, or 348 for align 4.
        double x = (this.axisLength - titleDim.getWidth()) / 2;
        if (align == 2) {
            x = -8;
        } else if (align == 4) {
            x = this.axisLength - titleDim.getWidth() + 8;
        }
        return x;
    }

    protected Rectangle2D getBottomTitleBounds(Dimension2D tds, int align) {
        // Placed 4 px below the label band.
        return new Rectangle2D.Double(getTopBottomX(align),
                this.getAxisLabelWidth() + 4,
                tds.getWidth(),
                tds.getHeight());
    }

    private Rectangle2D getLeftTitleBounds(Dimension2D tds, int align) {
        // Placed 4 px left of the band; getLeftRightY applies the same alignment rule vertically.
        return new Rectangle2D.Double(-tds.getWidth() - 4,
                getLeftRightY(align),
                tds.getWidth(),
                tds.getHeight());
    }

    private double getLeftRightY(int align) {
        double y = (this.axisLength - titleDim.getHeight()) / 2;
        if (align == 2) {
            y = -8;
        } else if (align == 4) {
            y = this.axisLength - titleDim.getHeight() + 8;
        }
        return y;
    }

    private Rectangle2D getRightTitleBounds(Dimension2D tds, int align) {
        // Placed 4 px right of the band.
        return new Rectangle2D.Double(this.getAxisLabelWidth() + 4,
                getLeftRightY(align),
                tds.getWidth(),
                tds.getHeight());
    }


    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class name, so a subclass instance never equals a parent-class
        // one. Layout fields such as bounds, origin, lengths and unit length are compared too, so
        // two axes with the same settings differ after different layouts.
        return obj instanceof AxisGlyph && ComparatorUtils.equals(obj.getClass().getName(), this.getClass().getName())
                && ((AxisGlyph) obj).maxValue == this.maxValue
                && ((AxisGlyph) obj).minValue == this.minValue
                && ((AxisGlyph) obj).isArrowShow == this.isArrowShow
                && ((AxisGlyph) obj).isCustomMaxValue == this.isCustomMaxValue
                && ((AxisGlyph) obj).isCustomMinValue == this.isCustomMinValue
                && ((AxisGlyph) obj).axisGridLength == this.axisGridLength
                && ((AxisGlyph) obj).isShowAxisLabel == this.isShowAxisLabel
                && ((AxisGlyph) obj).axisLabelWidth == this.axisLabelWidth
                && ((AxisGlyph) obj).axisLength == this.axisLength
                && ((AxisGlyph) obj).labelNumber == this.labelNumber
                && ((AxisGlyph) obj).lineStyle == this.lineStyle
                && ((AxisGlyph) obj).mainGridStyle == this.mainGridStyle
                && ((AxisGlyph) obj).position == this.position
                && ((AxisGlyph) obj).secTickMarkType == this.secTickMarkType
                && ((AxisGlyph) obj).secUnit == this.secUnit
                && ComparatorUtils.equals(((AxisGlyph) obj).mainUnit, this.mainUnit)
                && ((AxisGlyph) obj).tickMarkType == this.tickMarkType
                && ((AxisGlyph) obj).isZoom == this.isZoom
                && ((AxisGlyph) obj).unitLength == this.unitLength
                && ComparatorUtils.equals(((AxisGlyph) obj).titleDim, this.titleDim)
                && ChartComparatorUtils.equals(((AxisGlyph) obj).bounds, this.bounds)
                && ComparatorUtils.equals(((AxisGlyph) obj).originPoint, this.originPoint)
                && ComparatorUtils.equals(((AxisGlyph) obj).lineColor, this.lineColor)
                && ComparatorUtils.equals(((AxisGlyph) obj).axisType, this.axisType)
                && ComparatorUtils.equals(((AxisGlyph) obj).textAttr, this.textAttr)
                && ComparatorUtils.equals(((AxisGlyph) obj).format, this.format)
                && ComparatorUtils.equals(((AxisGlyph) obj).titleGlyph, this.titleGlyph)
                && ComparatorUtils.equals(((AxisGlyph) obj).mainGridColor, this.mainGridColor)
                && ((AxisGlyph) obj).axisReversed == this.axisReversed;

    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Writes every core setting each time; format, grid color, text style and title are added
        // only when non-null, and min and max regardless of the custom flags.
        JSONObject jo = super.toJSONObject(repo);

        jo.put("axisType", getJSAxisType());
        jo.put("isShowAxisLabel", this.isShowAxisLabel);
        jo.put("isLabelWrap", this.isLabelWrap);
        jo.put("lineStyle", lineStyle);

        jo.put("mainGridStyle", mainGridStyle);
        jo.put("position", position);
        jo.put("secTickMarkType", secTickMarkType);
        jo.put("tickMarkType", tickMarkType);

        // This format call passes the repository; putLabelInfo's call does not.
        if (format != null) {
            jo.put("format", ChartBaseUtils.format2JS(format, repo));
        }
        jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));

        if (mainGridColor != null) {
            jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }

        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }

        jo.put("isArrowShow", isArrowShow);

        jo.put("labelNumber", labelNumber);

        // The flag and its value are written together, so the value is present even when the flag
        // is false.
        jo.put("isCustomMinValue", isCustomMinValue());
        jo.put("minValue", this.getMinValue());
        jo.put("isCustomMaxValue", isCustomMaxValue());
        jo.put("maxValue", this.getMaxValue());

        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject(repo));
        }

        jo.put("isCustomSecUnit", this.isCustomSecUnit);
        // The key names differ from the fields: secUnit goes out as "smallTickLength" and mainUnit
        // as "tickLength".
        jo.put("smallTickLength", this.getSecUnit());
        jo.put("isCustomMainUnit", this.isCustomMainUnit);
        jo.put("tickLength", this.getMainUnit());

        jo.put("drawBetweenTick", this.drawBetweenTick);

        jo.put("isZoom", this.isZoom);
        jo.put("axisReversed", this.axisReversed);

        return jo;
    }

    @Override
    public JSONObject changedAttrToJSONObject() throws JSONException {
        // Writes only values that differ from ChartDefaultConfig.AXIS_DEFAULT, under the shorter
        // axis name; line and label settings come first.
        JSONObject jo = super.changedAttrToJSONObject();
        jo.put("axisType", this.getAxisName());
        HashMap<String, Object> map = ChartDefaultConfig.AXIS_DEFAULT;
        putLineInfo(map, jo);
        putLabelInfo(map, jo);

        // Position is written as a name from ChartUtils.getPositionString, not as its number.
        if (!ComparatorUtils.equals(map.get("position"), position)) {
            jo.put("position", ChartUtils.getPositionString(position));
        }
        if (!ComparatorUtils.equals(map.get("mainGridStyle"), mainGridStyle)) {
            jo.put("mainGridStyle", mainGridStyle);
        }
        if (!ComparatorUtils.equals(map.get("mainGridColor"), mainGridColor) && mainGridColor != null) {
            jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }
        if (!ComparatorUtils.equals(map.get("isArrowShow"), isArrowShow)) {
            jo.put("isArrowShow", isArrowShow);
        }

        // A present title is always nested, whatever its settings.
        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.changedAttrToJSONObject());
        }
        if (!ComparatorUtils.equals(map.get("axisReversed"), axisReversed)) {
            jo.put("axisReversed", axisReversed);
        }
        return jo;
    }

    private void putLabelInfo(HashMap<String, Object> map, JSONObject jo) throws JSONException {
        // Only when the whole textAttr differs from the axis default: the font is then always
        // written, and rotation and alignment when they differ from TEXT_ATTR_DEFAULT.
        if (!ComparatorUtils.equals(map.get("textAttr"), textAttr)) {
            if (textAttr.getFRFont() != null) {
                jo.put("font", textAttr.getFRFont().changedAttrToJSONObject());
            }
            HashMap<String, Object> tMap = ChartDefaultConfig.TEXT_ATTR_DEFAULT;
            if (!ComparatorUtils.equals(tMap.get("rotation"), textAttr.getRotation())) {
                jo.put("rotation", textAttr.getRotation());
            }
            if (!ComparatorUtils.equals(tMap.get("alignText"), textAttr.getAlignText())) {
                jo.put("alignText", textAttr.getAlignText());
            }
        }
        // Each label setting is compared with its own default, key by key.
        if (!ComparatorUtils.equals(map.get("isShowAxisLabel"), isShowAxisLabel)) {
            jo.put("isShowAxisLabel", isShowAxisLabel);
        }

        // Written under the key "gap".
        if (!ComparatorUtils.equals(map.get("labelNumber"), labelNumber)) {
            jo.put("gap", labelNumber);
        }

        if (!ComparatorUtils.equals(map.get("isCustomMinValue"), isCustomMinValue)) {
            jo.put("isCustomMinValue", isCustomMinValue());
        }
        // A custom minimum is written only when the flag is on and the value differs from the
        // default; the same rule applies to the maximum below.
        if (isCustomMinValue() && !ComparatorUtils.equals(map.get("minValue"), this.getMinValue())) {
            jo.put("minValue", this.getMinValue());
        }
        if (!ComparatorUtils.equals(map.get("isCustomMaxValue"), isCustomMaxValue)) {
            jo.put("isCustomMaxValue", isCustomMaxValue());
        }
        if (isCustomMaxValue() && !ComparatorUtils.equals(map.get("maxValue"), this.getMaxValue())) {
            jo.put("maxValue", this.getMaxValue());
        }
        if (!ComparatorUtils.equals(map.get("drawBetweenTick"), drawBetweenTick)) {
            jo.put("drawBetweenTick", drawBetweenTick);
        }
        // A default format or a null one is left out.
        if (!ComparatorUtils.equals(map.get("format"), format) && format != null) {
            jo.put("format", ChartBaseUtils.format2JS(format));
        }
    }

    private void putLineInfo(HashMap<String, Object> map, JSONObject jo) throws JSONException {
        // Each line and tick setting is written only when it differs from its default.
        if (!ComparatorUtils.equals(map.get("lineStyle"), lineStyle)) {
            jo.put("lineStyle", lineStyle);
        }

        if (!ComparatorUtils.equals(map.get("lineColor"), lineColor)) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }

        if (!ComparatorUtils.equals(map.get("tickMarkType"), tickMarkType)) {
            jo.put("tickMarkType", tickMarkType);
        }

        if (!ComparatorUtils.equals(map.get("secTickMarkType"), secTickMarkType)) {
            jo.put("secTickMarkType", secTickMarkType);
        }
        if (!ComparatorUtils.equals(map.get("isCustomMainUnit"), isCustomMainUnit)) {
            jo.put("isCustomMainUnit", isCustomMainUnit);
        }

        // The tick unit is emitted only for a custom main unit that differs from the default;
        // minor units follow the same rule below.
        if (isCustomMainUnit && !ComparatorUtils.equals(map.get("tickLength"), this.getMainUnit())) {
            jo.put("tickLength", this.getMainUnit());
        }

        if (!ComparatorUtils.equals(map.get("isCustomSecUnit"), isCustomSecUnit)) {
            jo.put("isCustomSecUnit", isCustomSecUnit);
        }
        if (isCustomSecUnit && !ComparatorUtils.equals(map.get("smallTickLength"), this.getSecUnit())) {
            jo.put("smallTickLength", this.getSecUnit());
        }
    }


}
