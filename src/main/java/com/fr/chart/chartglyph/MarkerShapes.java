package com.fr.chart.chartglyph;

import com.fr.general.Background;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The shapes of the markers and the two ways they are painted with the marker's background:
 * filled, or as a one pixel outline (the outline is filled as a stroked shape, so any kind of
 * background paints it).
 */
final class MarkerShapes {

    /**
     * One shared stroke. The outline is centred on the shape's edge, half a pixel inside and half
     * outside.
     */
    private static final BasicStroke OUTLINE = new BasicStroke(1f);

    private MarkerShapes() {
    }

    static void fill(Graphics2D g2d, Background background, Shape shape) {
        if (background != null) {
            background.paint(g2d, shape);
        }
    }

    static void outline(Graphics2D g2d, Background background, Shape shape) {
        if (background != null) {
            background.paint(g2d, OUTLINE.createStrokedShape(shape));
        }
    }

    static Shape circle(double cx, double cy, double r) {
        return new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
    }

    static Shape square(double cx, double cy, double r) {
        return new Rectangle2D.Double(cx - r, cy - r, 2 * r, 2 * r);
    }

    /** A triangle with its point up, inside the square of half side r. */
    static Shape triangle(double cx, double cy, double r) {
        // The apex is at (cx, cy − r) and the base lies on cy + r, since screen y grows downward.
        return polygon(new double[]{cx, cx + r, cx - r}, new double[]{cy - r, cy + r, cy + r});
    }

    static Shape diamond(double cx, double cy, double r) {
        return polygon(new double[]{cx, cx + r, cx, cx - r}, new double[]{cy - r, cy, cy + r, cy});
    }

    /** A five-pointed star with its outer points on the circle of radius r, one point up. */
    static Shape star(double cx, double cy, double r) {
        double[] xs = new double[10];
        double[] ys = new double[10];
        // Inner points sit at 0.4 of the outer radius.
        double inner = r * 0.4;
        for (int i = 0; i < 10; i++) {
            double radius = i % 2 == 0 ? r : inner;
            // The angle starts at −90°, which is straight up when y grows downward, and steps 36°.
            // Even indices are outer points and odd indices inner ones.
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            xs[i] = cx + radius * Math.cos(angle);
            ys[i] = cy + radius * Math.sin(angle);
        }
        return polygon(xs, ys);
    }

    static Shape line(double x1, double y1, double x2, double y2) {
        return new Line2D.Double(x1, y1, x2, y2);
    }

    private static Shape polygon(double[] xs, double[] ys) {
        GeneralPath path = new GeneralPath();
        // xs and ys must have the same length and at least one entry. The path is closed back to
        // the first point.
        path.moveTo((float) xs[0], (float) ys[0]);
        for (int i = 1; i < xs.length; i++) {
            path.lineTo((float) xs[i], (float) ys[i]);
        }
        path.closePath();
        return path;
    }
}
