package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * How one bar of a bar chart is painted: its colour, its rectangle, and the shades derived from
 * the colour (gradient start and end, outer border, inner highlight).
 */
public abstract class BarStyle {

    /** The bar's colour; the shades are derived from it. */
    protected Color color;

    /** The bar's rectangle. */
    protected Rectangle2D rect;

    /** Whether output that cannot draw gradients (SWF) gets a flat fill instead. */
    protected boolean avoidOriginDraw;

    /** Width of the outer border. */
    protected float borderWidth = 1f;

    /**
     * Paints the bar.
     *
     * @param g the graphics
     */
    public abstract void paintStyle(Graphics g);

    /**
     * Sets the bounds of the whole stack that this bar belongs to. A single bar belongs to no
     * stack, so only the stacked style keeps it.
     *
     * @param totalRect the stack's bounds
     */
    public void setTotalRect(Rectangle2D totalRect) {
    }

    /**
     * Whether output that cannot draw gradients gets a flat fill.
     *
     * @return true for a flat fill
     */
    public boolean isAvoidOriginDraw() {
        return avoidOriginDraw;
    }

    /**
     * The light end of the bar's gradient: the colour mixed a third of the way to white.
     *
     * @return the colour
     */
    public Color getShadeStartColor() {
        return mix(color, Color.WHITE, 1.0 / 3);
    }

    /**
     * The dark end of the bar's gradient: the colour mixed a fifth of the way to black.
     *
     * @return the colour
     */
    public Color getShadeEndColor() {
        return mix(color, Color.BLACK, 0.2);
    }

    /**
     * The outer border: the colour mixed two fifths of the way to black.
     *
     * @return the colour
     */
    public Color getStrokeColor() {
        return mix(color, Color.BLACK, 0.4);
    }

    /**
     * The inner highlight line: the colour mixed two thirds of the way to white.
     *
     * @return the colour
     */
    public Color getInnerStrokeColor() {
        return mix(color, Color.WHITE, 2.0 / 3);
    }

    /**
     * Paints a bar plainly, filled with its colour; used for bars too small to shade.
     *
     * @param g2d the graphics
     * @param rect the bar
     * @param color the colour
     */
    public void drawNormal(Graphics2D g2d, Rectangle2D rect, Color color) {
        // Only the paint is changed, and it is restored, so the caller's stroke and paint are
        // untouched.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(rect);
        g2d.setPaint(oldPaint);
    }

    /**
     * Each channel moves linearly toward the target and the alpha is kept. With a part from 0 to
     * 1, every channel stays within 0 to 255. Red 200 a third of the way to white gives 200 + 55 /
     * 3 = 218.33, rounded to 218.
     */
    private static Color mix(Color from, Color to, double part) {
        return new Color(
                (int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * part),
                (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * part),
                (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * part),
                from.getAlpha());
    }
}
