package com.fr.report.core.cal;

/**
 * A box paired with the key it is sorted by.
 */
public class BoxCEComparable {
    private BoxCE ce;
    private Object comparable;

    public BoxCEComparable(BoxCE ce, Object comparable) {
        // Neither value is checked here, so a null key reaches whatever sorts by it.
        this.ce = ce;
        this.comparable = comparable;
    }

    public BoxCE getCe() {
        return ce;
    }

    public Object getComparable() {
        return comparable;
    }
}
