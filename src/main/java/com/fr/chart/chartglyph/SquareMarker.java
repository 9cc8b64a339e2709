/*
 * Paints a marker by handing its background and a square built from its centre and size to
 * MarkerShapes.outline; its type is SQUARE_M.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A square outline.
 */
public class SquareMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.square(centerX, centerY, size));
    }

    public String getMarkerType() {
        return SQUARE_M;
    }
}
