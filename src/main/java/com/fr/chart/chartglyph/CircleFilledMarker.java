/*
 * Paints in the background colour, centred on the given point: a circle outline at the marker's
 * size, then a solid circle shrunk by GAP_SIZE, floored at 1.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A filled circle inside a circle outline, GAP_SIZE apart.
 */
public class CircleFilledMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.circle(centerX, centerY, size));
        // Without the floor of 1, a size no larger than GAP_SIZE would give a zero or negative
        // inner circle.
        MarkerShapes.fill(g2d, background, MarkerShapes.circle(centerX, centerY, Math.max(size - GAP_SIZE, 1)));
    }

    public String getMarkerType() {
        return CIRCLE_FM;
    }
}
