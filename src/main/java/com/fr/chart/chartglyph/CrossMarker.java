package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * A filled plus-shaped cross whose arms are a third of the size thick.
 */
public class CrossMarker extends Marker {

    protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
        // t is half an arm's thickness, at least 1 so tiny markers still show. Example: size 6
        // gives t 2, arms 4 thick and 12 long.
        double t = Math.max(size / 3, 1);
        Area cross = new Area(new Rectangle2D.Double(centerX - size, centerY - t, 2 * size, 2 * t));
        cross.add(new Area(new Rectangle2D.Double(centerX - t, centerY - size, 2 * t, 2 * size)));
        MarkerShapes.fill(g2d, background, cross);
    }

    public String getMarkerType() {
        return CORSS_M;
    }
}
