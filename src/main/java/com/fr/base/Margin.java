package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The four page margins of a paper setting, each as a length.
 */
public class Margin implements Serializable, Cloneable {

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /**
     * Makes a margin from its four edges, in the order top, left, bottom, right.
     */
    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        // The edges are stored in the order top, left, bottom, right, not the CSS order of top,
        // right, bottom, left.
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The top margin. */
    public UNIT getTop() {
        return top;
    }

    /** The left margin. */
    public UNIT getLeft() {
        return left;
    }

    /** The bottom margin. */
    public UNIT getBottom() {
        return bottom;
    }

    /** The right margin. */
    public UNIT getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) o;
        // All four edges must be non-null, because equals and hashCode call methods on each one.
        return top.equals(m.top) && left.equals(m.left) && bottom.equals(m.bottom) && right.equals(m.right);
    }

    @Override
    public int hashCode() {
        // Combines the edges in the same order equals compares them, so equal margins hash alike.
        return ((top.hashCode() * 31 + left.hashCode()) * 31 + bottom.hashCode()) * 31 + right.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares the UNIT objects with the original.
        return super.clone();
    }

    @Override
    public String toString() {
        return "Margin[" + top + ", " + left + ", " + bottom + ", " + right + "]";
    }
}
