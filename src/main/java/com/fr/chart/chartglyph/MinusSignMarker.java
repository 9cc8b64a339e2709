/*
 * Draws the minus-sign marker as one horizontal segment, outlined with the marker's background,
 * centred on the point.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A minus sign: one horizontal line.
 */
public class MinusSignMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY, centerX + size, centerY));
    }

    public String getMarkerType() {
        return MINUSSIGN_M;
    }
}
