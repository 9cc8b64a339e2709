package com.fr.base;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The width and height of a sheet of paper, in portrait orientation.
 */
public class PaperSize implements Serializable, Cloneable {

    /** A4 paper, 8.27 x 11.69 inches. */
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new INCH(8.27f), new INCH(11.69f));

    private UNIT width;
    private UNIT height;

    /**
     * Makes a paper size from its portrait width and height.
     */
    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    /** The portrait width. */
    public UNIT getWidth() {
        return width;
    }

    /** The portrait height. */
    public UNIT getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // Width and height must be non-null. Only the portrait size is compared, because
        // orientation is not part of a paper size.
        return o instanceof PaperSize && width.equals(((PaperSize) o).width) && height.equals(((PaperSize) o).height);
    }

    @Override
    public int hashCode() {
        return width.hashCode() * 31 + height.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares the UNIT objects. Shared constants such as PAPERSIZE_A4 have
        // no setters.
        return super.clone();
    }
}
