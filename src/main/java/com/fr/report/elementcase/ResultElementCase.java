package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * The element case of a calculated result: its cells are result cells. The mapping arrays give,
 * for each result row (column), the template row (column) it came from; formulas that sum over
 * an expanded range use them.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * @return the result cell whose area covers (column, row), or null
     */
    ResultCellElement getResultCellElement(int column, int row);

    /**
     * Adds a result cell at its own column and row, replacing a cell already there.
     */
    void addCellElement(ResultCellElement cellElement);

    /**
     * Adds a result cell at its own column and row.
     *
     * @param replace whether a cell already at that place is replaced
     */
    void addCellElement(ResultCellElement cellElement, boolean replace);

    /**
     * Removes the result cell at (column, row).
     *
     * @return the cell removed, or null
     */
    ResultCellElement removeResultCellElement(int column, int row);

    /**
     * @return for each result row, the template row it came from (null when not recorded)
     */
    int[] getRowMappingArray();

    /**
     * @return for each result column, the template column it came from (null when not recorded)
     */
    int[] getColumnMappingArray();
}
