package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A line from bottom left to top right (a hand turned anticlockwise).
 */
public class AntiClockLineMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // Screen y grows downwards, so centerY + size is the lower end and the line rises to the
        // right.
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY + size, centerX + size, centerY - size));
    }

    public String getMarkerType() {
        return ANTICLOCKLINE_M;
    }
}
