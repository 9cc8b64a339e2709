/*
 * Paints a marker by handing its background and a triangle built from its centre and size to
 * MarkerShapes.outline; its type is TRIANGLE_M.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A triangle outline, point up.
 */
public class TriangleMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.triangle(centerX, centerY, size));
    }

    public String getMarkerType() {
        return TRIANGLE_M;
    }
}
