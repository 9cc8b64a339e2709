/*
 * Holds the cells of a calculated sheet as ResultCellElement, casting what the inherited case
 * returns. It keeps two arrays mapping each result row and column back to its template row and
 * column. The arrays are set from outside and stay null until then; clone gives the copy its own
 * arrays, so changing one leaves the other alone.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.ResultElementCase;

/**
 * The element case of a result sheet; it also keeps, for each result row (column), the template
 * row (column) it came from.
 */
public class ResultElementCaseBlockImplement extends ElementCaseBlockImplement implements ResultElementCase {

    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public ResultElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }

    /**
     * Replaces any cell already at the same place, the same as passing true to the two-argument
     * form.
     */
    public void addCellElement(ResultCellElement cellElement) {
        super.addCellElement(cellElement, true);
    }

    public void addCellElement(ResultCellElement cellElement, boolean replace) {
        super.addCellElement(cellElement, replace);
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) removeCellElement(column, row);
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    public Object clone() throws CloneNotSupportedException {
        ResultElementCaseBlockImplement c = (ResultElementCaseBlockImplement) super.clone();
        // The copy gets its own arrays rather than sharing them; a null array stays null.
        c.rowMappingArray = rowMappingArray == null ? null : rowMappingArray.clone();
        c.columnMappingArray = columnMappingArray == null ? null : columnMappingArray.clone();
        return c;
    }
}
