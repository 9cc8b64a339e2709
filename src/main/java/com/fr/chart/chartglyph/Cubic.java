package com.fr.chart.chartglyph;

import java.io.Serializable;

/**
 * The box of a 3D plot, by its front face (x, y, width, height).
 */
public class Cubic implements Cloneable, Serializable {

    /**
     * No setters, so the box is fixed once built.
     */
    private double x;
    private double y;
    private double width;
    private double height;

    /**
     * @param x left of the front face
     * @param y top of the front face
     * @param width width of the front face
     * @param height height of the front face
     */
    public Cubic(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Every field is a primitive double, so Object's field-by-field copy is already a full copy.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
