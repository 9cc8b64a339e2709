/*
 * A mutable width and height in double precision that fills in AWT's Dimension2D, so code written
 * against that type can hold sizes finer than whole pixels.
 */
package com.fr.base;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A width and height in double precision.
 */
public class DoubleDimension2D extends Dimension2D implements Serializable {

    private double width;
    private double height;

    public DoubleDimension2D() {
        this(0, 0);
    }

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Dimension2D's own setSize(Dimension2D) also comes through here, so both setters change the
     * same two fields.
     */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Equal to any Dimension2D of the same width and height, whatever its class.
     */
    public boolean equals(Object obj) {
        return obj instanceof Dimension2D && ((Dimension2D) obj).getWidth() == width
                && ((Dimension2D) obj).getHeight() == height;
    }

    public int hashCode() {
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    public String toString() {
        return "DoubleDimension2D[width=" + width + ",height=" + height + "]";
    }
}
