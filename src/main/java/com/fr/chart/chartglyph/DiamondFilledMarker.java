/*
 * Paints a filled diamond marker: paintMarker fills the diamond around the given centre, sized by
 * size, in background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled diamond.
 */
public class DiamondFilledMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.fill(g2d, background, MarkerShapes.diamond(centerX, centerY, size));
    }

    public String getMarkerType() {
        return DIAMOND_FM;
    }
}
