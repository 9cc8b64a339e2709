package com.fr.report.core.cal;

/**
 * A box made from data set rows: it knows the rows of the source it covers.
 */
public interface BoxCE_Extend extends BoxCE {
    /**
     * The rows of the data set that this box stands for.
     */
    int[] getRows();

    /**
     * Replaces the rows that this box stands for.
     */
    void setRows(int[] rows);
}
