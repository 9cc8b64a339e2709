/*
 * Paints each line as an outline in the marker's background, from centerX minus size to centerX
 * plus size, so each line is twice size long; getMarkerType returns ALLEQUAL_M as the type key.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * An equals sign: two horizontal lines GAP_SIZE from the centre.
 */
public class AllEqualMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY - GAP_SIZE, centerX + size, centerY - GAP_SIZE));
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX - size, centerY + GAP_SIZE, centerX + size, centerY + GAP_SIZE));
    }

    public String getMarkerType() {
        return ALLEQUAL_M;
    }
}
