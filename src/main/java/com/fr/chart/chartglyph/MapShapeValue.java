package com.fr.chart.chartglyph;

import java.awt.Point;
import java.io.Serializable;

/**
 * The outline of one area of a bitmap map, in the map image's pixels: with mark type 0 the
 * points are the corners of a polygon; with mark type 1 each point marks the area by a click
 * point inside a region of one colour of the image.
 */
public class MapShapeValue implements Serializable {

    private final Point[] shape;
    private final int markType;

    /**
     * @param shape the points
     * @param markType 0 for a polygon, 1 for colour-region click points
     */
    public MapShapeValue(Point[] shape, int markType) {
        // A null shape becomes an empty array, so getShape never returns null.
        this.shape = shape == null ? new Point[0] : shape;
        this.markType = markType;
    }

    /**
     * Returns the array itself: changing its points changes this outline.
     */
    public Point[] getShape() {
        return shape;
    }

    public int getMarkType() {
        return markType;
    }
}
