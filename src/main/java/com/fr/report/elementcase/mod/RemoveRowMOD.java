package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * Removes a row: sizes and references after it move (see {@link InsertDeleteRowOrColumnAction}).
 */
public class RemoveRowMOD extends InsertDeleteRowOrColumnAction {

    /**
     * @param index    the row changed
     * @param sizeList the row heights of the grid
     */
    public RemoveRowMOD(int index, DynamicUnitList sizeList) {
        // True, false: a row, removed (not inserted).
        super(index, sizeList, true, false);
    }
}
