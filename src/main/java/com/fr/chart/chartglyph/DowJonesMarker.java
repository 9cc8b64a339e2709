package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * A stock mark: a vertical line with a tick to the right at the centre.
 */
public class DowJonesMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // A vertical line through the centre, size above and size below it.
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX, centerY - size, centerX, centerY + size));
        // A tick from the centre to size on the right.
        MarkerShapes.outline(g2d, background, MarkerShapes.line(centerX, centerY, centerX + size, centerY));
    }

    public String getMarkerType() {
        return DOWJONES_M;
    }
}
