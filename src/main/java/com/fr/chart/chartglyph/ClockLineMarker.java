package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A line from top left to bottom right (a hand turned clockwise from twelve to half past four).
 */
public class ClockLineMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // Reaches size from the centre on both axes, so the line is the diagonal of a 2 size
        // square.
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY - size, centerX + size, centerY + size));
    }

    public String getMarkerType() {
        return CLOCKLINE_M;
    }
}
