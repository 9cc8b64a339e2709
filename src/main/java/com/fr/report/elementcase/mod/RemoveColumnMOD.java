package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Removes a column: sizes and references after it move (see {@link InsertDeleteRowOrColumnAction}).
 */
public class RemoveColumnMOD extends InsertDeleteRowOrColumnAction {

    /**
     * @param index    the column changed
     * @param sizeList the column widths of the grid
     */
    public RemoveColumnMOD(int index, DynamicUnitList sizeList) {
        // False, false: a column (not a row), removed (not inserted).
        super(index, sizeList, false, false);
    }
}
