package com.fr.stable.unit;

/**
 * A length given in points (1/72 inch).
 */
public class PT extends UNIT {

    public PT(float points) {
        // Rounded to whole FU. For example, 1.5 points is 57150 FU.
        super(Math.round((double) points * FU_PER_PT));
    }

    /**
     * Private, so outside this class new PT(5L) resolves to the float constructor and means
     * points. valueOfFU is the way to make a PT from FU.
     */
    private PT(long fu) {
        super(fu);
    }

    /**
     * The length of the given FU, shown in points.
     */
    public static PT valueOfFU(long fu) {
        return new PT(fu);
    }

    /**
     * The length in points.
     */
    public float getValue() {
        return (float) ((double) fu / FU_PER_PT);
    }

    public String toString() {
        return getValue() + "pt";
    }
}
