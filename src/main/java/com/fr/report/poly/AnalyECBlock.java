package com.fr.report.poly;

/**
 * The calculated block of cells of a poly sheet in the analysis view; it is laid out and cut into
 * pages as in the paged view.
 */
public class AnalyECBlock extends ResultECBlock {

    /** An empty block. */
    public AnalyECBlock() {
        // ResultECBlock's empty block; only the type differs.
        super();
    }
}
