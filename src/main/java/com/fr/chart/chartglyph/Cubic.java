package com.fr.chart.chartglyph;

/**
 * The box of a 3D plot: the front face (x, y, width, height) and the depth the box goes back,
 * drawn up and to the right.
 */
public class Cubic implements Cloneable, java.io.Serializable {

    private double x;
    private double y;
    private double width;
    private double height;
    private double depth;

    /**
     * @param x left of the front face
     * @param y top of the front face
     * @param width width of the front face
     * @param height height of the front face
     * @param depth how far the box goes back
     */
    public Cubic(double x, double y, double width, double height, double depth) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.depth = depth;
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

    public double getDepth() {
        return depth;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
