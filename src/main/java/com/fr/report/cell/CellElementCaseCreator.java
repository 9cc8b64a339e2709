package com.fr.report.cell;

/**
 * Makes the cells an element case creates by itself (when a value is set at a place without a
 * cell, or an empty range is merged).
 */
public interface CellElementCaseCreator {

    /**
     * @param column the column of the new cell
     * @param row    the row of the new cell
     * @return a new cell at that place
     */
    CellElement createCellElement(int column, int row);
}
