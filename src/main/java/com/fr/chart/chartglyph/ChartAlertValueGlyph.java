/*
 * Draws an alert line across a numeric value axis with a label beside the axis, and saves its
 * settings as XML and JSON. The caller first sets the axis, the line's index, the label's axis
 * value and a label path shared with other alert glyphs. It then calls dealWithAlertLine, which
 * turns the formula's result into grid lines, and after that draw, which paints those lines and
 * the label. The label starts in a band beside the axis and moves in OFFSET steps until it no
 * longer overlaps labels already recorded in the shared path. A label that fits is appended to
 * that path, so later glyphs place their labels around it.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An alert line on a value axis: a line across the plot at the value of its formula, with a label
 * beside the axis. Kept in the value axis' XML as &lt;ChartAlertValue&gt;.
 */
public class ChartAlertValueGlyph extends SpecialGlyph implements XMLable {
    
    private static final long serialVersionUID = 5463194639904984544L;
    /**
     * Element name written by writeXML and used for this glyph inside the value axis' XML.
     */
    public static final String XML_TAG = "ChartAlertValue";
    
    // 标签宽度上限为绘图区宽度的12%
    private static final double ALERT_LABEL_MAX_WIDTH_PERCENT = 0.12;
    private static final int ALERT_LABEL_LINE_GAP = 2;
    // 警戒区域在轴上方额外预留的长度
    private static final int PRE_GAP_ALERT = 20;
    // 标签每次移动的步长，也用作标题间距
    private static final double OFFSET = 4;
    /**
     * Its result decides where lines are drawn; an empty formula makes draw skip both the line and
     * the label.
     */
    private Formula alertValueFormula = new Formula();
    private AttrColor alertLineColor = new AttrColor(Color.red);
    private AttrLineStyle alertLineStyle = new AttrLineStyle(1);
    /**
     * Passed to AlphaComposite.getInstance, which accepts only values from 0 to 1.
     */
    private float alertLineAlpha = 1f;
    /**
     * Label text; an empty string suppresses the label entirely.
     */
    private String alertContent = Inter.getLocText("Chart-Chart_Alert");
    private FRFont alertFont = FRFont.getInstance();
    /**
     * The value 2 selects the band sized by getMaxLeftAlert; any other value, including this
     * default of 4, selects the band sized by getMaxRightAlert.
     */
    private int alertPosition = 4;
    /**
     * Only persisted and compared in equals; no drawing code reads it.
     */
    private String alertNameInPaneSelect = "";
    //在轴上的第几个
    private int index = 0;
    /**
     * Must be set before dealWithAlertLine or draw; drawAlertValueLabel also casts it to
     * ValueAxisGlyph.
     */
    private NumberAxisGlyph axisGlyph;
    /**
     * Starts empty, so drawing before dealWithAlertLine paints no line; each successful placement
     * replaces the whole array.
     */
    private Line2D[] lines = new Line2D[0];
    /**
     * Computed the first time the label is drawn and reused on later draws; getShape includes it
     * once it is non-null.
     */
    private Rectangle2D labelBounds;
    // 当前标签对应的轴上值
    private double indexValue;
    // 记录已放置的辅助标签bounds
    private GeneralPath alertLabelPaths;
    
    
    /**
     * 设置标签对应的轴上值
     **/
    public void setIndexValue(double indexValue) {
        this.indexValue = indexValue;
    }
    
    /**
     * The same path object is meant to be shared; dealIntersectsBounds appends each placed label
     * to it.
     */
    public void setAlertLabelPaths(GeneralPath alertLabelPaths) {
        this.alertLabelPaths = alertLabelPaths;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setValuAxisGlyph(NumberAxisGlyph axis) {
        this.axisGlyph = axis;
    }
    
    public NumberAxisGlyph getValueAxisGlyph() {
        return axisGlyph;
    }
    
    
    public void setAlertValueFormula(Formula alertValueFormula) {
        this.alertValueFormula = alertValueFormula;
    }
    
    public Formula getAlertValueFormula() {
        return this.alertValueFormula;
    }
    
    public void setAlertPosition(int alertPosition) {
        this.alertPosition = alertPosition;
    }
    
    public int getAlertPosition() {
        return this.alertPosition;
    }
    
    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }
    
    /**
     * get警告线的名字
     **/
    public String getAlertContent() {
        return this.alertContent;
    }
    
    public void setLineColor(AttrColor lineColor) {
        this.alertLineColor = lineColor;
    }
    
    /**
     * 获取警戒线的颜色
     */
    public AttrColor getLineColor() {
        return alertLineColor;
    }
    
    public void setLineStyle(AttrLineStyle lineStyle) {
        this.alertLineStyle = lineStyle;
    }
    
    /**
     * 获取警戒线的样式
     */
    public AttrLineStyle getLineStyle() {
        return alertLineStyle;
    }
    
    public void setAlertFont(FRFont alertFont) {
        this.alertFont = alertFont;
    }
    
    public FRFont getAlertFont() {
        return this.alertFont;
    }
    
    public void setAlertLineAlpha(float alertLineAlpha) {
        this.alertLineAlpha = alertLineAlpha;
    }
    
    /**
     * 获取警戒线透明度
     **/
    public float getAlertLineAlpha() {
        return this.alertLineAlpha;
    }
    
    public void setAlertPaneSelectName(String nameInPaneSelect) {
        this.alertNameInPaneSelect = nameInPaneSelect;
    }
    
    /**
     * 获取警戒线在面板选择中的名字。
     **/
    public String getAlertPaneSelectName() {
        return alertNameInPaneSelect;
    }
    
    /**
     * 绘制辅助线。
     *
     * @param graphics 绘图
     */
    public void draw(Graphics graphics, int widthOrHeight) {
        //公式为空时不绘制。
        if (alertValueFormula.isEmpty()) {
            // Returning here skips both the line and the label.
            return;
        }
        // The caller must pass a Graphics2D, since composite and stroke need it.
        Graphics2D g2d = (Graphics2D) graphics;
        //画图
        drawAlertLine(g2d);
        // The label is drawn after the line so its text paints on top.
        drawAlertValueLabel(g2d, widthOrHeight);
    }
    
    private void drawAlertLine(Graphics2D g2d) {
        // Paint, stroke and composite are saved so the caller's later drawing is unaffected.
        Paint p = g2d.getPaint();
        Stroke s = g2d.getStroke();
        Composite cp = g2d.getComposite();
        //画笔透明度
        g2d.setComposite(java.awt.AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlertLineAlpha()));
        //画笔颜色
        Color c = alertLineColor.getSeriesColor();
        // Only the composite has changed at this point, so only the composite is restored.
        if (c == null) {
            g2d.setComposite(cp);
            return;
        }
        g2d.setPaint(c);
        g2d.setStroke(GraphHelper.getStroke(alertLineStyle.getLineStyle()));
        for (int i = 0; i < lines.length; i++) {
            g2d.draw(lines[i]);
        }
        
        // Restores the state in reverse order of saving.
        g2d.setComposite(cp);
        g2d.setStroke(s);
        g2d.setPaint(p);
    }
    
    /**
     * 处理警戒线
     */
    public void dealWithAlertLine() {
        //辅助线数值。
        Object alertValue = getAlertValueFormula().getResult();
        //没有辅助线，是按照百分比画出来的辅助线。
        if (alertValue == null) {
            // A null result places the line at an evenly spaced position instead.
            drawAlertLineWithNone();
        } else if (alertValue instanceof FArray) {
            //辅助线为数列。
            drawAlertLineWithArray((FArray) alertValue);
        } else {
            //辅助线只是一个数字。
            String alertValueFromula = alertValue.toString();
            drawAlertLineWithSingle(alertValueFromula);
        }
    }
    
    /**
     * Example: with min 0, max 100 and 2 alert values, index 0 gives 0 + 100 * 1 / 4 = 25 and
     * index 1 gives 50; the divisor's extra 2 keeps every line strictly inside the range.
     */
    private void drawAlertLineWithNone() {
        //刻度的总和除以Alert总和的   第1/2/3个 的线。
        double tem = axisGlyph.getMinValue() + (axisGlyph.getMaxValue() - axisGlyph.getMinValue()) * (index + 1) / (axisGlyph.getAlertValues().length + 2);
        lines = axisGlyph.getGridLine(tem);
    }
    
    /**
     * Each qualifying element overwrites lines, so the grid line of the last numeric, in-range
     * element is the one kept.
     */
    private void drawAlertLineWithArray(FArray fArray) {
        for (int i = 0; i < fArray.length(); i++) {
            //剥离数字。不是数字是不处理的
            Number n = com.fr.base.Utils.string2Number(fArray.elementAt(i).toString());
            // Elements that do not parse as numbers are skipped.
            if (n == null) {
                continue;
            }
            double tem = n.doubleValue();
            // Both range ends are inclusive, so a value equal to the min or max still gets a line.
            if (tem > axisGlyph.getMaxValue() || tem < axisGlyph.getMinValue()) {
                continue;
            }
            lines = axisGlyph.getGridLine(tem);
        }
    }
    
    private void drawAlertLineWithSingle(String alertValueFromula) {
        Number alertValueTmp = com.fr.base.Utils.string2Number(alertValueFromula);
        // A non-numeric result leaves lines as it was.
        if (alertValueTmp == null) {
            return;
        }
        double tem = com.fr.base.Utils.string2Number(alertValueFromula).doubleValue();
        // Out-of-range values also leave lines unchanged; the bounds are inclusive.
        if (tem > axisGlyph.getMaxValue() || tem < axisGlyph.getMinValue()) {
            return;
        }
        lines = axisGlyph.getGridLine(tem);
    }
    
    /**
     * 画辅助线值。
     */
    public void drawAlertValueLabel(Graphics graphics, int widthOrHeight) {
        //辅助线在轴上的坐标
        Point2D point = this.axisGlyph.getPoint2D(indexValue);
        TextAttr textAttr = new TextAttr();
        // The font's own colour is saved because the label is drawn in the line colour; every exit
        // after the swap restores it.
        Color label4deleteColor = alertFont.getForeground();
        // A null line colour leaves the font's own foreground in place.
        if (alertLineColor.getSeriesColor() != null) {
            alertFont = alertFont.applyForeground(alertLineColor.getSeriesColor());
        }
        textAttr.setFRFont(alertFont);
        String labelString = getAlertContent();
        // An empty label restores the font colour and draws nothing.
        if (labelString.isEmpty()) {
            alertFont = alertFont.applyForeground(label4deleteColor);
            return;
        }
        // A content "Target" becomes "Target(" + the axis' text for indexValue + ")".
        labelString = labelString + "(" + this.axisGlyph.value2String(indexValue) + ")";
        // 需要自动换行时按最大宽度处理标签字串
        ValueAxisGlyph glyph = (ValueAxisGlyph) axisGlyph;
        // The wrap width is 12% of the zero plot bounds' width, e.g. 500 wide gives 60.
        if (glyph.isNeedAutoWrap()) {
            double labelMaxWidth = ALERT_LABEL_MAX_WIDTH_PERCENT * glyph.getPlotZeroBounds().getWidth();
            labelString = ChartBaseUtils.dealLabelStringAutoWrap(labelString, textAttr, widthOrHeight, labelMaxWidth);
        }
        Dimension2D labelPreferredSize = GlyphUtils.calculateTextDimensionWithNoRotation(labelString, textAttr, widthOrHeight);
        //算出辅助线label的绘制的范围
        if (labelBounds == null) {
            
            // Range axes use their own band layout; other axes use the band from getAlertBounds.
            if (axisGlyph instanceof RangeAxisGlyph) {
                labelBounds = getAlertLabelBounds4Range(point, labelPreferredSize, alertLabelPaths, getAlertPosition());
            } else {
                //这里是与轴绑定的。
                labelBounds = getAlertLabelBounds(point, labelPreferredSize, alertLabelPaths, getAlertPosition());
            }
        }
        // labelBounds is reused on later draws even if indexValue changes.
        GlyphUtils.drawStrings(graphics, labelString, textAttr, labelBounds, widthOrHeight);
        // Restores the saved foreground so the stored font keeps its own colour.
        alertFont = alertFont.applyForeground(label4deleteColor);
    }
    
    /**
     * For axis positions 2 and 4 the label sits at the band's left edge and is centred vertically
     * on the point, e.g. point y 200 and height 16 give y 192. Otherwise it is centred
     * horizontally on the point at the band's top.
     */
    protected Rectangle2D getAlertLabelBounds(Point2D point, Dimension2D labelPre, GeneralPath alertLabelPaths, int alertPosition) {
        double startX = 0;
        double startY = 0;
        Rectangle2D alertBounds = getAlertBounds(alertPosition);
        if (axisGlyph.getPosition() == 2 || axisGlyph.getPosition() == 4) {
            startX = alertBounds.getX();
            startY = point.getY() - labelPre.getHeight() / 2;
        } else {
            startX = point.getX() - labelPre.getWidth() / 2;
            startY = alertBounds.getY();
        }
        // The start rectangle is a fresh object, so dealIntersectsBounds may move it in place.
        return dealIntersectsBounds(alertBounds, alertLabelPaths, new Rectangle2D.Double(startX, startY, labelPre.getWidth(), labelPre.getHeight()));
    }
    
    /**
     * The label's left edge is at the point's x. Position 2 uses a maxLeftAlert-high band ending
     * at the zero plot height less the axis y; other positions use a maxRightAlert-high band
     * starting at minus the axis y.
     */
    protected Rectangle2D getAlertLabelBounds4Range(Point2D point, Dimension2D labelPre, GeneralPath alertLabelPaths, int alertPosition) {
        Rectangle2D alertBounds = null;
        Rectangle2D labelBounds = null;
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
        if (alertPosition == 2) {
            alertBounds = new Rectangle2D.Double(0, axisGlyph.getPlotZeroBounds().getHeight() - axisGlyph.getBounds().getY() - maxLeftAlert, axisGlyph.getBounds().getWidth(), maxLeftAlert);
            labelBounds = new Rectangle2D.Double(point.getX(), axisGlyph.getPlotZeroBounds().getHeight() - axisGlyph.getBounds().getY() - maxLeftAlert, labelPre.getWidth(), labelPre.getHeight());
            
        } else {
            
            alertBounds = new Rectangle2D.Double(0, 0 - axisGlyph.getBounds().getY(), axisGlyph.getBounds().getWidth(), maxRightAlert);
            labelBounds = new Rectangle2D.Double(point.getX(), 0 - axisGlyph.getBounds().getY(), labelPre.getWidth(), labelPre.getHeight());
        }
        return dealIntersectsBounds(alertBounds, alertLabelPaths, labelBounds);
    }
    
    /**
     * A null path returns the start bounds unchecked and unrecorded. Otherwise originBounds itself
     * is shifted in OFFSET steps until it stops needing a move. It is recorded and returned only
     * if it then lies fully inside clipBounds; if not, the result is null.
     */
    public Rectangle2D dealIntersectsBounds(Rectangle2D clipBounds, GeneralPath labelPaths, Rectangle2D originBounds) {
        if (labelPaths == null) {
            return originBounds;
        }
        // Evaluated once before the loop, so appending during this call cannot change it.
        boolean firstNoIntersectionBounds = checkPathBoundsFirstAddBounds(labelPaths);
        Rectangle2D expectedBounds = originBounds;
        
        while (this.isNeedMoveResultBounds(clipBounds, labelPaths, expectedBounds, firstNoIntersectionBounds)) {
            moveResultBounds(expectedBounds);
        }
        if (clipBounds.contains(expectedBounds)) {
            // Recording the rectangle makes later glyphs that share this path avoid it.
            labelPaths.append(expectedBounds, false);
            return expectedBounds;
        } else {
            return null;
        }
    }
    
    /**
     * 检查辅助线 数组是否为空数组，如果为空数组，第一个辅助线必定有足够空间绘制，其他的则需要判断是否有足够空间绘制在plot内
     *
     * @param labelPaths 已放置的标签路径
     * @return 辅助线是第一个的true，不是第一个的false
     */
    private boolean checkPathBoundsFirstAddBounds(GeneralPath labelPaths) {
        // An empty path has zero width and height bounds, which marks this label as the first one
        // placed.
        Rectangle2D pathBounds = labelPaths.getBounds();
        return pathBounds.getWidth() == 0 && pathBounds.getHeight() == 0;
    }
    
    /**
     * A move is needed while the bounds overlap a placed label. For the first label, it is also
     * needed while the bounds stick out of the clip and their top lies below the clip's top, so
     * moving up can bring them inside.
     */
    private boolean isNeedMoveResultBounds(Rectangle2D clipBounds, GeneralPath labelPaths, Rectangle2D originBounds, boolean firstNoIntersectionBounds) {
        return labelPaths.intersects(originBounds) || (firstNoIntersectionBounds && (!clipBounds.contains(originBounds) && clipBounds.getY() < originBounds.getY()));
    }
    
    /**
     * On axes at positions 2 and 4 the label moves up by OFFSET; on all others it moves left.
     * setRect changes the passed rectangle itself.
     */
    private void moveResultBounds(Rectangle2D expectedBounds) {
        if (axisGlyph.getPosition() == 2 || axisGlyph.getPosition() == 4) {
            expectedBounds.setRect(expectedBounds.getX(), expectedBounds.getY() - OFFSET, expectedBounds.getWidth(), expectedBounds.getHeight());
        } else {
            expectedBounds.setRect(expectedBounds.getX() - OFFSET, expectedBounds.getY(), expectedBounds.getWidth(), expectedBounds.getHeight());
        }
    }
    
    /**
     * The title gap is zero when the title has no size, otherwise its size plus OFFSET. E.g. a
     * title width of 30 gives 34, plus an axis label width of 40 gives 74. Position 2 uses the
     * left layout, 1 the top, 4 the right, and any other the last.
     */
    protected Rectangle2D getAlertBounds(int alertPosition) {
        Dimension2D titleDimension = axisGlyph.getTitleDim();
        double titleWidthGap = titleDimension.getWidth() == 0 ? 0 : titleDimension.getWidth() + OFFSET;
        double titleHeightGap = titleDimension.getHeight() == 0 ? 0 : titleDimension.getHeight() + OFFSET;
        double suggestLeftWidth = titleWidthGap + axisGlyph.getAxisLabelWidth();
        double suggestTopHeight = titleHeightGap + axisGlyph.getAxisLabelWidth();
        if (axisGlyph.getPosition() == 2) {
            return getAlertBoundsWhenAtLeft(alertPosition, suggestLeftWidth);
        } else if (axisGlyph.getPosition() == 1) {
            return getAlertBoundsWhenAtTop(alertPosition, suggestTopHeight);
        } else if (axisGlyph.getPosition() == 4) {
            return getAlertBoundsWhenAtRight(alertPosition, suggestLeftWidth);
        } else {
            return getAlertBoundsWhenOther(alertPosition, suggestTopHeight);
        }
    }
    
    /**
     * Position 2 puts the band left of the origin, past the title and labels, with a 2-pixel gap.
     * E.g. origin x 100, maxLeftAlert 50 and preGap 74 give 100 - 50 - 2 - 74 = -26. The band
     * reaches PRE_GAP_ALERT above the axis top.
     */
    private Rectangle2D getAlertBoundsWhenAtLeft(int alertPosition, double preGap) {
        double x;
        if (alertPosition == 2) {
            x = axisGlyph.originPoint.getX() - axisGlyph.getMaxLeftAlert() - 2 - preGap;
        } else {
            // The right edge is the origin plus the zero plot width, less the offset of the last
            // plot from the zero plot; the band ends there.
            double axisRight = (axisGlyph.getOrigin().getX() + axisGlyph.getPlotZeroBounds().getWidth()) - (axisGlyph.getPlotLastBounds().getX() - axisGlyph.getPlotZeroBounds().getX());
            x = axisRight - axisGlyph.getMaxRightAlert();
        }
        return new Rectangle2D.Double(x, -PRE_GAP_ALERT, alertPosition == 2 ? axisGlyph.getMaxLeftAlert() : axisGlyph.getMaxRightAlert(), axisGlyph.getBounds().getHeight() + PRE_GAP_ALERT);
    }
    
    /**
     * The band spans the axis width plus both alert widths, starting at -maxLeftAlert. Position 2
     * starts at the origin's y; others sit above it, past labels, title and a 2-pixel gap.
     */
    private Rectangle2D getAlertBoundsWhenAtTop(int alertPosition, double preGap) {
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
        double y;
        if (alertPosition == 2) {
            y = axisGlyph.getOrigin().getY();
        } else {
            y = axisGlyph.getOrigin().getY() - maxRightAlert - 2 - preGap;
        }
        return new Rectangle2D.Double(-maxLeftAlert, y, axisGlyph.getBounds().getWidth() + maxLeftAlert + maxRightAlert, alertPosition == 2 ? maxLeftAlert : maxRightAlert);
    }
    
    /**
     * Position 2 derives x from the zero and last plot bounds; others start right of the origin
     * after preGap and a 2-pixel gap. The band again reaches PRE_GAP_ALERT above the axis.
     */
    private Rectangle2D getAlertBoundsWhenAtRight(int alertPosition, double preGap) {
        double x;
        if (alertPosition == 2) {
            x = axisGlyph.getPlotZeroBounds().getX() - axisGlyph.getPlotLastBounds().getX() - axisGlyph.getPlotLastBounds().getWidth();
        } else {
            x = axisGlyph.getOrigin().getX() + preGap + 2;
        }
        return new Rectangle2D.Double(x, -PRE_GAP_ALERT, alertPosition == 2 ? axisGlyph.getMaxLeftAlert() : axisGlyph.getMaxRightAlert(), axisGlyph.getBounds().getHeight() + PRE_GAP_ALERT);
    }
    
    /**
     * Position 2 puts the band below the origin after preGap and 2 pixels. Others put it above the
     * origin, clearing the grid length, the band's own height and 2 pixels.
     */
    private Rectangle2D getAlertBoundsWhenOther(int alertPosition, double preGap) {
        double maxLeftAlert = axisGlyph.getMaxLeftAlert();
        double maxRightAlert = axisGlyph.getMaxRightAlert();
        double y;
        if (alertPosition == 2) {
            y = axisGlyph.getOrigin().getY() + preGap + 2;
        } else {
            y = axisGlyph.getOrigin().getY() - axisGlyph.getAxisGridLength() - maxRightAlert - 2;
        }
        return new Rectangle2D.Double(-maxLeftAlert, y, axisGlyph.getBounds().getWidth() + maxRightAlert + maxLeftAlert, alertPosition == 2 ? maxLeftAlert : maxRightAlert);
    }
    
    /**
     * Combines the current lines with the label rectangle, which is left out while still unplaced.
     */
    public Shape getShape() {
        GeneralPath shape = new GeneralPath();
        for (int i = 0; i < lines.length; i++) {
            shape.append(lines[i], false);
        }
        if (labelBounds != null) {
            shape.append(labelBounds, false);
        }
        return shape;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Only settings are compared; index, axis, lines, bounds and the shared path are ignored.
        // Alpha uses exact float equality.
        return obj instanceof ChartAlertValueGlyph &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getLineColor(), this.alertLineColor) &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getLineStyle(), this.alertLineStyle) &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getAlertValueFormula(), this.alertValueFormula) &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getAlertPaneSelectName(), this.alertNameInPaneSelect) &&
                ((ChartAlertValueGlyph) obj).getAlertPosition() == this.alertPosition &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getAlertContent(), this.alertContent) &&
                ComparatorUtils.equals(((ChartAlertValueGlyph) obj).getAlertFont(), this.alertFont) &&
                ((ChartAlertValueGlyph) obj).alertLineAlpha == this.alertLineAlpha;
    }
    
    /**
     * 克隆
     *
     * @return 克隆的对象。
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The formula, line style, line colour and font are replaced with clones, so editing them
        // on the copy leaves the original untouched.
        ChartAlertValueGlyph cloned = (ChartAlertValueGlyph) super.clone();
        if (alertValueFormula != null) {
            cloned.setAlertValueFormula((Formula) this.alertValueFormula.clone());
        }
        if (this.getLineStyle() != null) {
            cloned.setLineStyle((AttrLineStyle) this.getLineStyle().clone());
        }
        if (this.getLineColor() != null) {
            cloned.setLineColor((AttrColor) this.getLineColor().clone());
        }
        if (this.alertFont != null) {
            cloned.setAlertFont((FRFont) this.alertFont.clone());
        }
        return cloned;
    }
    
    /**
     * Reads the formula, label and line settings from the element's attributes, the line's
     * colour and style and the label's font from its children.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing formula attribute gives an empty formula, which draw then skips; other
            // missing attributes keep their current values.
            alertValueFormula = new Formula(reader.getAttrAsString("formula", StringUtils.EMPTY));
            alertPosition = reader.getAttrAsInt("alertPosition", alertPosition);
            alertContent = reader.getAttrAsString("alertContent", alertContent);
            alertLineAlpha = (float) reader.getAttrAsDouble("alertLineAlpha", alertLineAlpha);
            alertNameInPaneSelect = reader.getAttrAsString("paneSelectName", alertNameInPaneSelect);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (AttrColor.XML_TAG.equals(tagName)) {
                // A fresh object keeps values from an earlier read from carrying over.
                alertLineColor = new AttrColor();
                alertLineColor.readXML(reader);
            } else if (AttrLineStyle.XML_TAG.equals(tagName)) {
                alertLineStyle = new AttrLineStyle();
                alertLineStyle.readXML(reader);
            } else if ("TextAttr".equals(tagName)) {
                // Only the font is kept from the TextAttr child.
                alertFont = ((TextAttr) reader.readXMLObject(new TextAttr())).getFRFont();
            }
        }
    }

    /**
     * Attribute and child names match those readXML looks for. The line colour, line style and
     * font must be non-null here.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("formula", alertValueFormula.getContent()).attr("alertPosition", alertPosition)
                .attr("alertContent", alertContent).attr("alertLineAlpha", alertLineAlpha)
                .attr("paneSelectName", alertNameInPaneSelect);
        alertLineColor.writeXML(writer);
        alertLineStyle.writeXML(writer);
        // Wrapping the font in TextAttr lets readXML's "TextAttr" branch read it back.
        new TextAttr(alertFont).writeXML(writer);
        writer.end();
    }

    // region json
    private static final String ALERT_LINE_COLOR = "attrLineColor";
    private static final String ALERT_LINE_STYLE = "attrLineStyle";
    private static final String ALERT_FORMULA = "formula";
    /**
     * The key is "alertPosition" despite the constant's name.
     */
    private static final String ALERT_LABEL_VISIBLE = "alertPosition";
    private static final String ALERT_CONTENT = "alertContent";
    private static final String ALERT_LINE_ALPHA = "alertLineAlpha";
    private static final String ALERT_FONT = "alertFont";
    
    /**
     * The formula's evaluated result is written, not its text, and the key is left out when there
     * is no result.
     */
    @Override
    public JSONObject toJSONObject(Repository arrayRepository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ALERT_LINE_COLOR, this.getLineColor().toJSONObject(arrayRepository));
        jo.put(ALERT_LINE_STYLE, this.getLineStyle().toJSONObject(arrayRepository));
        if (this.alertValueFormula != null && this.alertValueFormula.getResult() != null) {
            jo.put(ALERT_FORMULA, this.alertValueFormula.getResult());
        }
        // Without a repository the position is written as ChartUtils' string form; with one it
        // stays the raw int.
        if (arrayRepository == null) {
            jo.put(ALERT_LABEL_VISIBLE, ChartUtils.getPositionString(this.alertPosition));
        } else {
            jo.put(ALERT_LABEL_VISIBLE, this.alertPosition);
        }
        jo.put(ALERT_CONTENT, this.alertContent);
        jo.put(ALERT_LINE_ALPHA, this.alertLineAlpha);
        // The font must be non-null, as it is serialized unconditionally.
        jo.put(ALERT_FONT, this.alertFont.toJSONObject());
        return jo;
    }
    // endregion
}
