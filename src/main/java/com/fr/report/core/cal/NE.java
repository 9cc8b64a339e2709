package com.fr.report.core.cal;

/**
 * A calculation node that knows its left and upper neighbour nodes.
 */
public interface NE {
    /**
     * The left neighbour, or null.
     */
    NE getLeftNE();

    /**
     * The upper neighbour, or null.
     */
    NE getUpNE();
}
