/*
 * Paints a diamond outline marker: paintMarker strokes the diamond around the given centre, sized
 * by size, in background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A diamond outline.
 */
public class DiamondMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.diamond(centerX, centerY, size));
    }

    public String getMarkerType() {
        return DIAMON_M;
    }
}
