package com.fr.chart.chartglyph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A bar with depth, seen from the front, a little from above and from the right: its front face
 * painted by a shaded bar style, and its two depth faces, the top in the light shade and the
 * right side in the dark shade, going back up and to the right by the depth.
 */
public class Bar3DStyle extends BarStyle {

    private final BarStyle front;
    private final double depth;

    /**
     * @param front the style that paints the front face
     * @param color the bar's colour
     * @param rect  the front face
     * @param depth how far the depth faces go back, to the right and up alike
     */
    public Bar3DStyle(BarStyle front, Color color, Rectangle2D rect, double depth) {
        this.front = front;
        this.color = color;
        this.rect = rect;
        this.depth = depth;
    }

    /**
     * A parallelogram above the front face. Its back edge is shifted right by depth and up by
     * depth, because y grows downward.
     */
    private GeneralPath getTopFace() {
        GeneralPath top = new GeneralPath();
        top.moveTo(rect.getMinX(), rect.getMinY());
        top.lineTo(rect.getMaxX(), rect.getMinY());
        top.lineTo(rect.getMaxX() + depth, rect.getMinY() - depth);
        top.lineTo(rect.getMinX() + depth, rect.getMinY() - depth);
        top.closePath();
        return top;
    }

    /**
     * A parallelogram on the right edge of the front face, shifted by the same depth as the top
     * face.
     */
    private GeneralPath getSideFace() {
        GeneralPath side = new GeneralPath();
        side.moveTo(rect.getMaxX(), rect.getMinY());
        side.lineTo(rect.getMaxX() + depth, rect.getMinY() - depth);
        side.lineTo(rect.getMaxX() + depth, rect.getMaxY() - depth);
        side.lineTo(rect.getMaxX(), rect.getMaxY());
        side.closePath();
        return side;
    }

    public void paintStyle(Graphics g) {
        // Without a rectangle or colour nothing is painted, and that includes the front face.
        if (rect == null || color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        GeneralPath top = getTopFace();
        GeneralPath side = getSideFace();
        g2d.setPaint(getShadeStartColor());
        g2d.fill(top);
        g2d.setPaint(getShadeEndColor());
        g2d.fill(side);
        g2d.setPaint(getStrokeColor());
        g2d.setStroke(new BasicStroke(borderWidth));
        g2d.draw(top);
        g2d.draw(side);
        // Paint and stroke are restored before the front face paints, so the front style starts
        // from the caller's state.
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
        // The front face is painted last, so it covers the edges where the depth faces meet it.
        front.paintStyle(g);
    }
}
