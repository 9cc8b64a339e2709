package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A length of the report's layout (a row height, a column width, a margin, a position). Every unit
 * holds its amount in FU, the finest unit: one point is 38100 FU, one inch 72 points. The kinds of
 * unit ({@link FU}, {@link PT}, {@link INCH}) differ only in how they are made and shown; the
 * arithmetic gives FU. Units are immutable.
 */
public abstract class UNIT implements Comparable<UNIT>, Serializable {

    /** FU in one point. */
    public static final long FU_PER_PT = 38100L;

    /** FU in one inch (72 points). */
    public static final long FU_PER_INCH = 72L * FU_PER_PT;

    /** The zero length. */
    public static final FU ZERO = FU.getInstance(0L);

    /** The amount in FU. */
    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * The larger of two units; if one is null, the other.
     */
    public static UNIT max(UNIT a, UNIT b) {
        // Both null gives null.
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // On equal lengths a is returned.
        return a.fu >= b.fu ? a : b;
    }

    /**
     * The amount in FU.
     */
    public long toFU() {
        return fu;
    }

    /**
     * This length plus the other one, in FU.
     */
    public FU add(UNIT other) {
        // The other must not be null. The result is always an FU, even when both lengths are PT.
        return FU.getInstance(fu + other.fu);
    }

    /**
     * This length minus the other one, in FU (negative when the other is longer).
     */
    public FU subtract(UNIT other) {
        // The other must not be null.
        return FU.getInstance(fu - other.fu);
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    /**
     * The length in pixels at the given resolution (dots per inch), unrounded.
     */
    public double toPixD(int dpi) {
        // For example, 38100 FU (one point) at 96 dpi is about 1.333 pixels.
        return (double) fu * dpi / FU_PER_INCH;
    }

    /**
     * The length in pixels at the given resolution.
     */
    public float toPixF(int dpi) {
        return (float) toPixD(dpi);
    }

    /**
     * The length in whole pixels at the given resolution, rounded to the nearest.
     */
    public int toPixI(int dpi) {
        return FU.toPixI(fu, dpi);
    }

    public int compareTo(UNIT other) {
        // Ordered by length alone, whatever the kind of unit.
        return Long.compare(fu, other.fu);
    }

    /**
     * Units are equal when they are the same length, whatever their kind.
     */
    public boolean equals(Object o) {
        // A PT of 1 equals FU.getInstance(38100). This agrees with compareTo and hashCode.
        return o instanceof UNIT && ((UNIT) o).fu == fu;
    }

    public int hashCode() {
        // Equal lengths hash alike, as equals requires.
        return Long.hashCode(fu);
    }
}
