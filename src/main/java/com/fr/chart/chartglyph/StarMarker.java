/*
 * Paints a marker by handing its background and a star built from its centre and size to
 * MarkerShapes.fill; its type is STAR_M.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled five-pointed star.
 */
public class StarMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.fill(g2d, background, MarkerShapes.star(centerX, centerY, size));
    }

    public String getMarkerType() {
        return STAR_M;
    }
}
