package com.fr.stable.unit;

/**
 * A length given in inches.
 */
public class INCH extends UNIT {

    public INCH(float inches) {
        // The multiplication is done in double, then rounded to whole FU. For example, 0.5 inch is
        // 1371600 FU.
        super(Math.round((double) inches * FU_PER_INCH));
    }

    /**
     * The length in inches.
     */
    public float getValue() {
        return (float) ((double) fu / FU_PER_INCH);
    }

    public String toString() {
        return getValue() + "in";
    }
}
