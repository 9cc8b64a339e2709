/*
 * Paints two circle outlines in the background colour around one centre: the outer at the marker's
 * size, the inner shrunk by GAP_SIZE, floored at 1.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * Two concentric circle outlines, GAP_SIZE apart.
 */
public class CircleMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.circle(centerX, centerY, size));
        // The floor of 1 keeps the inner ring drawable when size does not exceed GAP_SIZE.
        MarkerShapes.outline(g2d, background, MarkerShapes.circle(centerX, centerY, Math.max(size - GAP_SIZE, 1)));
    }

    public String getMarkerType() {
        return CIRCLE_M;
    }
}
