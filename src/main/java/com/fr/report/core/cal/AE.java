package com.fr.report.core.cal;

/**
 * An analysis element: a template cell's place, as a box of son elements sees it.
 */
public interface AE {
    /**
     * The column of the cell.
     */
    int getColumnIndex();

    /**
     * The row of the cell.
     */
    int getRowIndex();
}
