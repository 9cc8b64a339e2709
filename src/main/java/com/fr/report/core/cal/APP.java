package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * Appends copies of a block of result cells (rows or columns) for a fill-in report.
 */
public interface APP {
    /**
     * The places where each copy of a cell goes.
     */
    ColumnRow[] boxColumnRow(Rect r1, Rect r2, Rect r3, Rect r4);

    /**
     * Inserts the blank rows or columns for the copies and gives how many were inserted.
     */
    int insertBlank(Rect r1, Rect r2);
}
