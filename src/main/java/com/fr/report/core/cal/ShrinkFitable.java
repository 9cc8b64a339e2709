package com.fr.report.core.cal;

/**
 * A calculated sheet whose cells marked "shrink to fit" can be fitted again after its content
 * changed (rows added or deleted on a fill-in sheet).
 */
public interface ShrinkFitable {

    /**
     * Fits the rows and columns of the cells marked "shrink to fit" to their content again.
     */
    void shrinkTOFit();
}
