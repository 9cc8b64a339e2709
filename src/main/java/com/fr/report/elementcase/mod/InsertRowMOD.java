package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Inserts a row: sizes and references after it move (see {@link InsertDeleteRowOrColumnAction}).
 */
public class InsertRowMOD extends InsertDeleteRowOrColumnAction {

    /**
     * @param index    the row changed
     * @param sizeList the row heights of the grid
     */
    public InsertRowMOD(int index, DynamicUnitList sizeList) {
        // The flags pair up across the three subclasses: true for a row, then true for an insert.
        super(index, sizeList, true, true);
    }
}
