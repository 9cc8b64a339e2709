/*
 * Paints one segment of a stacked 3D bar: it fills the segment's rect with a two-color gradient,
 * draws a border around the segment, and then draws an open three-sided line just inside the whole
 * stack's bounds. The caller passes the segment's rect to the constructor and may replace the
 * stack bounds through setTotalRect before painting. Orientation and axis direction decide the
 * gradient direction, which border path is used and which side of the stack outline is left open.
 * The graphics paint and stroke are saved at the start of paintStyle and put back at its end.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Describe:
 *            样式
 */
public class StackedBar3DStyle extends BarStyle {

    /**
     * Bounds of the whole stack the segment belongs to. It starts equal to the segment's own rect
     * and is only null after setTotalRect(null), which switches both the border and the inner line
     * to their no-stack cases.
     */
    private Rectangle2D totalRect = null;

    /**
     * True when bars run horizontally. It decides the gradient direction and which outline sides
     * are drawn.
     */
    private boolean isHorizontal;

    /**
     * Whether the value axis runs the other way. It moves the open side of the outline to the
     * opposite end of the bar.
     */
    private boolean axisReversed;

    public StackedBar3DStyle(Color color, Rectangle2D rectangle2D,
                             boolean isHorizontal, boolean avoidOriginDraw, boolean axisReversed) {
        this.color = color;
        this.rect = rectangle2D;
        this.totalRect = rectangle2D;
        this.isHorizontal = isHorizontal;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    /**
     * 设置每个堆栈的总体区域.
     *
     * @param totalRect 每个堆栈的总体区域.
     */
    @Override
    public void setTotalRect(Rectangle2D totalRect) {
        // The value is read only when paintStyle runs, so it must be set before painting to take
        // effect.
        this.totalRect = totalRect;
    }

    /**
     * 将图形样式输出到界面.
     *
     * @param g 2D环境.
     */
    @Override
    public void paintStyle(Graphics g) {
        // 画swf图时不绘制
        if (g instanceof SWFGraphics2D) {
            // Nothing is drawn at all for SWF output, neither the fill nor any lines.
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // The caller's paint and stroke are saved here and restored at the end, because the
        // gradient, the border color and the border stroke all change the shared graphics state.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        GradientPaint gradientPaint = null;

        if (isHorizontal) {
            // Horizontal bars shade from the top edge to the bottom edge; for a rect at (10,20) of
            // size 30x40, the gradient runs from (10,20) to (10,60).
            gradientPaint = new GradientPaint((float) rect.getX(), (float) rect.getY(),
                    getShadeStartColor(), (float) rect.getX(),
                    (float) (rect.getY() + rect.getHeight()), getShadeEndColor());
        } else {
            // Vertical bars shade from the left edge to the right edge, so the same rect gives a
            // gradient from (10,20) to (40,20).
            gradientPaint = new GradientPaint((float) rect.getX(), (float) rect.getY(),
                    getShadeStartColor(), (float) (rect.getX() + rect.getWidth()),
                    (float) rect.getY(), getShadeEndColor());
        }
        g2d.setPaint(gradientPaint);
        g2d.fill(rect);

        // 边框在内部小块的值过小的情况下，显示会给有问题，所以只有前面的足够大，边框才画
        drawBorder(g2d);

        // 计算的总的bounds不为null，才画最外面的边框的得肚子线
        if (totalRect != null) {
            // 画每个内部小块中的得肚子线
            g2d.setPaint(getInnerStrokeColor());
            GeneralPath innerStrokePath = new GeneralPath();

            // The inner outline sits 1 px in from the left, top and right of the stack and 2 px up
            // from its bottom. It is an open path of two segments, so one side of the stack is
            // never drawn.
            if (isHorizontal) {
                // 水平且反向，x轴在右面，没有右面的线
                if (axisReversed) {
                    innerStrokePath.moveTo((float) totalRect.getX() + 1.0F,
                            (float) (totalRect.getY() + totalRect.getHeight()) - 2.0F);
                    innerStrokePath.lineTo((float) totalRect.getX() + 1.0F,
                            (float) totalRect.getY() + 1.0F);
                    innerStrokePath.lineTo((float) (totalRect.getX() + totalRect.getWidth()) - 1.0F,
                            (float) totalRect.getY() + 1.0F);
                } else {
                    // 没有左面的线
                    innerStrokePath.moveTo((float) totalRect.getX() + 1.0F,
                            (float) totalRect.getY() + 1.0F);
                    // For totalRect (0,0,100,50), this branch draws (1,1) to (99,1) to (99,48),
                    // which leaves the left side open.
                    innerStrokePath.lineTo((float) (totalRect.getX() + totalRect.getWidth()) - 1.0F,
                            (float) totalRect.getY() + 1.0F);
                    innerStrokePath.lineTo((float) (totalRect.getX() + totalRect.getWidth()) - 1.0F,
                            (float) (totalRect.getY() + totalRect.getHeight()) - 2.0F);
                }
            } else {
                // Reversed vertical bars leave the top side open; for the same bounds the path
                // runs (1,1) to (1,48) to (99,48).
                if (axisReversed) {
                    innerStrokePath.moveTo((float) totalRect.getX() + 1.0F,
                            (float) totalRect.getY() + 1.0F);
                    innerStrokePath.lineTo((float) totalRect.getX() + 1.0F,
                            (float) (totalRect.getY() + totalRect.getHeight()) - 2.0F);
                    innerStrokePath.lineTo((float) (totalRect.getX() + totalRect.getWidth()) - 1.0F,
                            (float) (totalRect.getY() + totalRect.getHeight()) - 2.0F);
                } else {
                    // 没有下面的线
                    innerStrokePath.moveTo((float) totalRect.getX() + 1.0F,
                            (float) (totalRect.getY() + totalRect.getHeight()) - 2.0F);
                    innerStrokePath.lineTo((float) totalRect.getX() + 1.0F,
                            (float) totalRect.getY() + 1.0F);
                    innerStrokePath.lineTo((float) (totalRect.getX() + totalRect.getWidth()) - 1.0F,
                            (float) totalRect.getY() + 1.0F);
                }
            }

            // The line is drawn with whatever stroke is current: the border stroke if drawBorder
            // drew, otherwise the caller's stroke.
            g2d.draw(innerStrokePath);
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Picks a border path from ChartUtils based on orientation, on whether a stack bounds is set
     * and on the axis direction, then draws it in the stroke color at borderWidth.
     */
    private void drawBorder(Graphics2D g2d) {
        // Segments 4 px or less in either dimension get no border; a 4x10 segment returns here,
        // and the fill alone is shown.
        if (rect == null || rect.getWidth() <= 4 || rect.getHeight() <= 4) {
            return;
        }

        GeneralPath border;
        if (isHorizontal) {
            // Without a stack bounds, horizontal bars use the top-and-bottom path and vertical
            // bars use the left-and-right path.
            if (totalRect == null) {
                border = ChartUtils.getBoundsTopAndBottom(rect);
            } else {
                if (axisReversed) {
                    border = ChartUtils.getBoundsWithoutRight(rect);
                } else {
                    border = ChartUtils.getBoundsWithoutLeft(rect);
                }
            }
        } else {
            if (totalRect == null) {
                border = ChartUtils.getBoundsLeftAndRight(rect);
            } else {
                if (axisReversed) {
                    border = ChartUtils.getBoundsWithoutTop(rect);
                } else {
                    border = ChartUtils.getBoundsWithoutBottom(rect);
                }
            }
        }

        g2d.setPaint(getStrokeColor());
        // This stroke is not reset here. It stays in effect for the inner line in paintStyle until
        // the final restore.
        g2d.setStroke(new BasicStroke(borderWidth));
        g2d.draw(border);
    }
}
