/*
 * Draws an x by outlining two diagonal lines with the marker's background; its type is X_M.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * An x of two diagonal lines.
 */
public class XMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // With centre (10, 10) and size 3, the lines run from (7, 7) to (13, 13) and from (7, 13)
        // to (13, 7).
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY - size, centerX + size, centerY + size));
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY + size, centerX + size, centerY - size));
    }

    public String getMarkerType() {
        return X_M;
    }
}
