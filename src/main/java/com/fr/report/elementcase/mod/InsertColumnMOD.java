package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Inserts a column: sizes and references after it move (see {@link InsertDeleteRowOrColumnAction}).
 */
public class InsertColumnMOD extends InsertDeleteRowOrColumnAction {

    /**
     * @param index    the column changed
     * @param sizeList the column widths of the grid
     */
    public InsertColumnMOD(int index, DynamicUnitList sizeList) {
        // row false, insert true: column widths gain a slot, and references at or right of index
        // move right by one.
        super(index, sizeList, false, true);
    }
}
