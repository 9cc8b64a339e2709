/*
 * Paints a marker by handing its background and a circle built from its centre and size to
 * MarkerShapes.fill; its type is ROUND_FM.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled circle.
 */
public class RoundFilledMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.fill(g2d, background, MarkerShapes.circle(centerX, centerY, size));
    }

    public String getMarkerType() {
        return ROUND_FM;
    }
}
