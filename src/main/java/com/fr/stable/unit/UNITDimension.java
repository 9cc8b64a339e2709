/*
 * Holds a width and a height as UNIT lengths that are compared, hashed and printed by value. The
 * null-tolerant equal helper is also used by UnitRectangle, so in both classes two null fields
 * count as equal.
 */
package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A width and a height; both zero when not given.
 */
public class UNITDimension implements Serializable, Cloneable {

    public UNIT width;
    public UNIT height;

    public UNITDimension() {
        this(UNIT.ZERO, UNIT.ZERO);
    }

    public UNITDimension(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof UNITDimension)) {
            return false;
        }
        UNITDimension d = (UNITDimension) o;
        return equal(width, d.width) && equal(height, d.height);
    }

    public int hashCode() {
        // A null field hashes as 0, which keeps the hash consistent with equals when fields are
        // null.
        return 31 * (width == null ? 0 : width.hashCode()) + (height == null ? 0 : height.hashCode());
    }

    static boolean equal(UNIT a, UNIT b) {
        return a == null ? b == null : a.equals(b);
    }

    public Object clone() {
        try {
            // This is a shallow copy: the clone shares the same UNIT objects, but its fields can
            // be reassigned independently.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public String toString() {
        return "[width=" + width + ", height=" + height + "]";
    }
}
