package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * No marker: the series shows no mark at its points.
 */
public class NullMarker extends Marker {

    /**
     * A null marker leaves the point unmarked, so there is nothing to paint.
     */
    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
    }

    public String getMarkerType() {
        return NULL_M;
    }

    /**
     * Lets callers tell this marker apart from the ones that paint something.
     */
    public boolean isNullMarker() {
        return true;
    }
}
