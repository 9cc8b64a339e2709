/*
 * Paints a marker by handing its background and a square built from its centre and size to
 * MarkerShapes.fill; its type is SUEARE_FM.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled square.
 */
public class SquareFilledMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.fill(g2d, background, MarkerShapes.square(centerX, centerY, size));
    }

    public String getMarkerType() {
        return SUEARE_FM;
    }
}
