/*
 * Paints a marker by handing its background and a circle built from its centre and size to
 * MarkerShapes.outline; its type is ROUND_M.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A circle outline.
 */
public class RoundMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.circle(centerX, centerY, size));
    }

    public String getMarkerType() {
        return ROUND_M;
    }
}
