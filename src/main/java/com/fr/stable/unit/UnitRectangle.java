package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A rectangle of the layout: the position of its top left corner and its size. All four are zero
 * when not given. The fields may be replaced; the units themselves are immutable, so a clone is
 * independent of the original.
 */
public class UnitRectangle implements Serializable, Cloneable {

    /**
     * Public and replaceable, and may be null. equals and hashCode follow the rule of
     * UNITDimension.equal: a null field equals only null and hashes as 0.
     */
    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    public UnitRectangle() {
        this(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UNIT getX() {
        return x;
    }

    public UNIT getY() {
        return y;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    /**
     * A shallow copy (the same UNIT objects). The catch cannot be reached, because the class
     * implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        return UNITDimension.equal(x, r.x) && UNITDimension.equal(y, r.y)
                && UNITDimension.equal(width, r.width) && UNITDimension.equal(height, r.height);
    }

    /**
     * The hash depends on field order: a rectangle with x and y swapped hashes differently, just
     * as equals tells the two apart.
     */
    public int hashCode() {
        int h = x == null ? 0 : x.hashCode();
        h = 31 * h + (y == null ? 0 : y.hashCode());
        h = 31 * h + (width == null ? 0 : width.hashCode());
        return 31 * h + (height == null ? 0 : height.hashCode());
    }

    public String toString() {
        return "[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
    }
}
