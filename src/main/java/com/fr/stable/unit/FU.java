package com.fr.stable.unit;

/**
 * A length given in FU, the finest layout unit (one point is {@value UNIT#FU_PER_PT} FU).
 */
public class FU extends UNIT {

    protected FU(long fu) {
        super(fu);
    }

    /**
     * The length of the given FU.
     */
    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /**
     * The length of the given pixels at the given resolution (dots per inch), rounded to whole FU.
     */
    public static FU valueOfPix(double pix, int dpi) {
        // Rounded to whole FU. For example, 96 pixels at 96 dpi is one inch, 2743200 FU.
        return new FU(Math.round(pix * FU_PER_INCH / dpi));
    }

    /**
     * The FU in whole pixels at the given resolution, rounded to the nearest.
     */
    public static int toPixI(long fu, int dpi) {
        // Computed in double, so fu times dpi is not done in long arithmetic. For example, 2743200
        // FU at 96 dpi gives 96.
        return (int) Math.round((double) fu * dpi / FU_PER_INCH);
    }

    public String toString() {
        return fu + "FU";
    }
}
