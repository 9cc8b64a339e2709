package com.fr.report.cellcase;

import com.fr.report.cell.Cell;

import java.util.Iterator;

/**
 * The store of the cells of an element case. A cell covers all the places of its span: asking
 * for any of them gives the cell.
 */
public interface CellCase extends Cloneable {

    /**
     * @return the cell covering (column, row), or null
     */
    Cell get(int column, int row);

    /**
     * Adds a cell at its own place.
     *
     * @param cell    the cell
     * @param replace whether the cells in its area are removed first
     */
    void add(Cell cell, boolean replace);

    /**
     * Removes the cell covering (column, row).
     *
     * @return the cell removed, or null
     */
    Cell removeCell(int column, int row);

    /**
     * Removes all the cells.
     */
    void clear();

    /**
     * Inserts an empty row: cells below move down, cells across it grow.
     */
    void insertRow(int row);

    /**
     * Removes a row: its cells go, cells below move up, cells across it shrink.
     *
     * @return the number of cells removed
     */
    int removeRow(int row);

    /**
     * Inserts an empty column: cells to the right move right, cells across it grow.
     */
    void insertColumn(int column);

    /**
     * Removes a column: its cells go, cells to the right move left, cells across it shrink.
     *
     * @return the number of cells removed
     */
    int removeColumn(int column);

    /**
     * @return every cell once, row by row, left to right
     */
    Iterator cellIterator();

    /**
     * @return the cells meeting columns [column, column+columnSpan) and rows [row, row+rowSpan)
     */
    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    /**
     * Marks whether a cell may be swapped out of memory.
     */
    void toCache(int column, int row, boolean cache);

    /**
     * Drops what was swapped out of memory.
     */
    void releaseCache();

    /**
     * @return the cells meeting a column
     */
    Iterator getColumn(int column);

    /**
     * @return the cells meeting a row
     */
    Iterator getRow(int row);

    /**
     * @return one more than the last column a cell covers
     */
    int getColumnCount();

    /**
     * @return one more than the last row a cell covers
     */
    int getRowCount();

    /**
     * Brings what the case derives from its cells (counts, places) up to date after cells were
     * changed outside it.
     */
    void recalculate();

    /**
     * Redeclared as public so holders of a case can copy it without knowing its class.
     */
    Object clone() throws CloneNotSupportedException;
}
