package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A small filled dot, a third of the size.
 */
public class PointMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // The radius is a third of size but never below 1, so a marker with a small size still
        // shows a dot.
        MarkerShapes.fill(g2d, background, MarkerShapes.circle(centerX, centerY, Math.max(size / 3, 1)));
    }

    public String getMarkerType() {
        return POINT_M;
    }
}
