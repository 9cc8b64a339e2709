/*
 * Draws one area in two steps: the background is painted into the shape under an opacity, and then
 * the shape's outline is drawn in a border colour and stroke. dealCondition overwrites the fill,
 * opacity and border from the conditions that match a data point. Any condition that returns null
 * leaves the current value in place. draw uses whatever that state holds, so conditions have to be
 * applied before drawing.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.general.Background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.Serializable;

/**
 * A point drawn as a shape (a map area): filled with a background at an opacity and outlined
 * with a border, all of which the point's conditions may set.
 */
public class ShapeGlyph implements Glyph, Serializable {

    /**
     * Transient, so a deserialized glyph has no shape and draws nothing until setShape is called.
     */
    private transient Shape shape;
    private Background background;
    private float alpha = 1f;
    /**
     * LINE_NONE means no border, and it stays that way until a border condition sets a style.
     */
    private int borderStyle = GraphHelper.LINE_NONE;
    private Color borderColor;

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * Takes the fill, opacity and border that the conditions give the point.
     *
     * @param cc the conditions
     * @param dp the point
     * @param colors the series colours
     */
    public void dealCondition(ConditionCollection cc, DataPoint dp, Color[] colors) {
        // Without conditions the defaults stay: no fill, full opacity and no border.
        if (cc == null) {
            return;
        }
        AttrBackground bg = (AttrBackground) cc.getDataSeriesCondition(AttrBackground.class, dp, colors);
        if (bg != null) {
            background = bg.getSeriesBackground();
        }
        AttrAlpha a = (AttrAlpha) cc.getDataSeriesCondition(AttrAlpha.class, dp, colors);
        if (a != null) {
            alpha = a.getAlpha();
        }
        AttrBorder border = (AttrBorder) cc.getDataSeriesCondition(AttrBorder.class, dp, colors);
        if (border != null) {
            // Style and colour are taken together from one condition, and both are needed before
            // draw outlines the shape.
            borderStyle = border.getBorderStyle();
            borderColor = border.getBorderColor();
        }
    }

    public void draw(Graphics g, int resolution) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Composite oldComposite = g2d.getComposite();
        // At 1 or above the composite is left alone. Below 0 the value is clamped to 0, because
        // AlphaComposite.getInstance rejects alphas outside 0 to 1.
        if (alpha < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
        }
        if (background != null) {
            background.paint(g2d, shape);
        }
        // Restored before the border, so only the fill is see-through and the outline stays fully
        // opaque.
        g2d.setComposite(oldComposite);
        if (borderStyle != GraphHelper.LINE_NONE && borderColor != null) {
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(borderColor);
            g2d.setStroke(GraphHelper.getStroke(borderStyle));
            g2d.draw(shape);
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }
}
