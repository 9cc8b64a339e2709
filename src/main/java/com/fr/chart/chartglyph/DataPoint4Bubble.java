package com.fr.chart.chartglyph;

/**
 * A bubble: its x value, its y value (the point's value) and its size value.
 */
public class DataPoint4Bubble extends DataPoint {

    private double x;
    private double sizeValue;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    /**
     * @return the value the bubble's size shows
     */
    public double getSizeValue() {
        return sizeValue;
    }

    public void setSizeValue(double sizeValue) {
        this.sizeValue = sizeValue;
    }

    public boolean equals(Object obj) {
        // Adds x and size to the base comparison. The base hash stays consistent, since equal
        // bubbles have equal indexes.
        return obj instanceof DataPoint4Bubble && super.equals(obj) && ((DataPoint4Bubble) obj).x == x
                && ((DataPoint4Bubble) obj).sizeValue == sizeValue;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
