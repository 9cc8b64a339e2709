package com.fr.report.cellcase;

import com.fr.stable.unit.UNIT;

/**
 * What gives the number of rows and columns of a grid and their sizes.
 */
public interface CellElementCaseGetter {

    int getRowCount();

    int getColumnCount();

    /**
     * @return the height of a row
     */
    UNIT getRowHeight(int row);

    /**
     * @return the width of a column
     */
    UNIT getColumnWidth(int column);
}
