package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.general.Background;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The shape of one bar: its rectangle filled with the series' background at the series' opacity
 * and outlined with its border; or, in the shaded look, painted by a 3D bar style in the
 * background's colour.
 */
public class BarShapeGlyph implements Glyph, Serializable {

    private final Rectangle2D rect;
    private final Background background;
    private final float alpha;
    private final int borderStyle;
    private final Color borderColor;
    private final BarStyle barStyle;

    /**
     * @param rect the bar
     * @param background its fill
     * @param alpha its opacity, 0 to 1
     * @param borderStyle its border line style (GraphHelper.LINE_NONE for none)
     * @param borderColor its border colour
     * @param barStyle the 3D style that paints it instead of the plain fill, or null
     */
    public BarShapeGlyph(Rectangle2D rect, Background background, float alpha, int borderStyle,
                         Color borderColor, BarStyle barStyle) {
        this.rect = rect;
        this.background = background;
        this.alpha = alpha;
        this.borderStyle = borderStyle;
        this.borderColor = borderColor;
        this.barStyle = barStyle;
    }

    public Rectangle2D getRect() {
        return rect;
    }

    /**
     * @return the colour of a plain colour fill, or null for another kind of fill
     */
    static Color colorOf(Background background) {
        // A null result makes the plot choose a plain fill with no shaded style.
        return background instanceof ColorBackground ? ((ColorBackground) background).getColor() : null;
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Composite oldComposite = g2d.getComposite();
        // Only opacity below 1 changes the composite. It is floored at 0 because AlphaComposite
        // rejects values outside 0 to 1.
        if (alpha < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
        }
        // A 3D style replaces the background fill. The border below is still drawn over either
        // one.
        if (barStyle != null) {
            barStyle.paintStyle(g2d);
        } else if (background != null) {
            background.paint(g2d, rect);
        }
        if (borderStyle != GraphHelper.LINE_NONE && borderColor != null) {
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(borderColor);
            g2d.setStroke(GraphHelper.getStroke(borderStyle));
            g2d.draw(rect);
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
        // The composite is restored last, so the border is drawn at the same opacity as the fill.
        g2d.setComposite(oldComposite);
    }
}
