/*
 * Paints a marker by handing its background and a triangle built from its centre and size to
 * MarkerShapes.fill; its type is TRI_FM.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled triangle, point up.
 */
public class TriangleFilledMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.fill(g2d, background, MarkerShapes.triangle(centerX, centerY, size));
    }

    public String getMarkerType() {
        return TRI_FM;
    }
}
