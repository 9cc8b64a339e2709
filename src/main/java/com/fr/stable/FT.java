package com.fr.stable;

import java.io.Serializable;

/**
 * A range of indexes (of rows, columns or pages): from the first one included to the last one
 * excluded, [from, to).
 */
public class FT implements Serializable, Cloneable {

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public boolean equals(Object o) {
        return o instanceof FT && ((FT) o).from == from && ((FT) o).to == to;
    }

    public int hashCode() {
        // Equal ranges give equal hashes, as equals compares only from and to; e.g. [2, 5) hashes
        // to 2 * 31 + 5 = 67.
        return from * 31 + to;
    }

    /**
     * Both fields are ints, so the new range shares nothing with this one.
     */
    public Object clone() {
        return new FT(from, to);
    }

    public String toString() {
        return "[" + from + ", " + to + ")";
    }
}
