package com.fr.report.core.cal;

import java.util.List;

/**
 * A block of cells by its bounds; right and bottom are inclusive.
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * An empty rect that any union replaces: it covers no cell.
     */
    public static Rect initMinimum() {
        // The low bounds start at MAX_VALUE and the high ones at MIN_VALUE, so the first union
        // takes the other rect's bounds exactly, and contain is false for every cell before that.
        return new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Widens this rect to cover another too.
     */
    public Rect union(Rect other) {
        // A null rect leaves this one unchanged.
        if (other != null) {
            left = Math.min(left, other.left);
            top = Math.min(top, other.top);
            right = Math.max(right, other.right);
            bottom = Math.max(bottom, other.bottom);
        }
        // Returns this, so calls chain: Rect.initMinimum().union(a).union(b).
        return this;
    }

    /**
     * Widens this rect to cover every rect of the list, and gives it back.
     */
    public Rect unitAll(List rects) {
        if (rects != null) {
            for (int i = 0; i < rects.size(); i++) {
                union((Rect) rects.get(i));
            }
        }
        return this;
    }

    /**
     * Whether the cell at (row, column) is inside this rect.
     */
    public boolean contain(int row, int column) {
        return row >= top && row <= bottom && column >= left && column <= right;
    }

    public String toString() {
        return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
