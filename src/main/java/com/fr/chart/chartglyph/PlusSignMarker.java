/*
 * Draws a plus-sign marker: a horizontal and a vertical line, each reaching size on both sides of
 * the centre, outlined in the marker's background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A plus sign of two lines.
 */
public class PlusSignMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY, centerX + size, centerY));
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX, centerY - size, centerX, centerY + size));
    }

    public String getMarkerType() {
        return PLUSSIGN_M;
    }
}
