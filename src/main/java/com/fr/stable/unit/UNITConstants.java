package com.fr.stable.unit;

/**
 * Lengths shared by the layout code.
 */
public class UNITConstants {

    /** The height of a row whose height was not set: 10 points, as templates assume when they give none. */
    public static final FU DEFAULT_ROW_HEIGHT = FU.getInstance(10L * UNIT.FU_PER_PT);

    /** The width of a column whose width was not set: one inch (72 points). */
    public static final FU DEFAULT_COL_WIDTH = FU.getInstance(UNIT.FU_PER_INCH);

    /**
     * The least length: taken off a fixed block size so that the block ends strictly before the
     * boundary it was sized to, and does not reach into the next page.
     */
    public static final FU DELTA = FU.getInstance(1L);

    /**
     * Holds constants only; the private constructor keeps it from being instantiated or
     * subclassed.
     */
    private UNITConstants() {
    }
}
