package com.fr.report.cell;

/**
 * A cell of a report grid: its place (column and row of its top-left corner), how many columns
 * and rows it covers, and the value it holds. Template cells, result cells and the boxes of a
 * calculation are all cell elements, so an element case stores, moves and merges them through
 * this contract.
 */
public interface CellElement {

    /**
     * @return the column of the cell's top-left corner (0-based)
     */
    int getColumn();

    /**
     * Moves the cell to another column.
     *
     * @param column the new column (0-based)
     */
    void setColumn(int column);

    /**
     * @return the row of the cell's top-left corner (0-based)
     */
    int getRow();

    /**
     * Moves the cell to another row.
     *
     * @param row the new row (0-based)
     */
    void setRow(int row);

    /**
     * @return how many columns the cell covers (1 for a cell that is not merged)
     */
    int getColumnSpan();

    /**
     * @param columnSpan how many columns the cell covers
     */
    void setColumnSpan(int columnSpan);

    /**
     * @return how many rows the cell covers (1 for a cell that is not merged)
     */
    int getRowSpan();

    /**
     * @param rowSpan how many rows the cell covers
     */
    void setRowSpan(int rowSpan);

    /**
     * @return the value the cell holds (a plain value, a formula, a data column...), or null
     */
    Object getValue();

    /**
     * @param value the value the cell holds from now on
     */
    void setValue(Object value);

    /**
     * Whether the cell really stands at its place. A grid may hand out stand-ins for places where
     * no cell was put; those answer false and are skipped by range look-ups.
     *
     * @return true for a cell that exists in its grid
     */
    boolean isExist();
}
