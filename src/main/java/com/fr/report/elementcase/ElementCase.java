package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * A grid of cells with row heights, column widths and float elements (pictures, charts, text
 * boxes that float over the grid). Template sheets, result sheets and blocks are element cases.
 */
public interface ElementCase extends CellElementCaseGetter {

    /**
     * @return the cell whose area covers (column, row), or null
     */
    CellElement getCellElement(int column, int row);

    /**
     * @return the value of the cell at (column, row), or null
     */
    Object getCellValue(int column, int row);

    /**
     * Sets the value of the cell at (column, row), creating the cell when there is none.
     */
    void setCellValue(int column, int row, Object value);

    /**
     * Removes the given cell when it is the one at its place.
     *
     * @return true when removed (or null given)
     */
    boolean removeCellElement(CellElement cellElement);

    /**
     * Removes the cell at (column, row).
     *
     * @return the cell removed, or null
     */
    CellElement removeCellElement(int column, int row);

    /**
     * Removes all the cells.
     */
    void removeAllCellElements();

    /**
     * @return the cells, row by row
     */
    Iterator cellIterator();

    /**
     * @return the cells that meet the area of columns [column, column+width) and rows [row, row+height)
     */
    Iterator intersect(int column, int row, int width, int height);

    /**
     * @return the cells of a column
     */
    Iterator getColumn(int column);

    /**
     * @return the cells of a row
     */
    Iterator getRow(int row);

    /**
     * @return the number of columns that hold cells
     */
    int getColumnCount();

    /**
     * @return the number of rows that hold cells
     */
    int getRowCount();

    /**
     * Inserts an empty row before a row; cells, sizes and references below shift down.
     */
    void insertRow(int row);

    /**
     * Inserts an empty column before a column; cells, sizes and references to the right shift.
     */
    void insertColumn(int column);

    /**
     * Removes a row; cells, sizes and references below shift up.
     */
    void removeRow(int row);

    /**
     * Removes a column; cells, sizes and references to the right shift left.
     */
    void removeColumn(int column);

    /**
     * @return the height of a row
     */
    FU getRowHeight(int row);

    /**
     * Sets the height of a row (null or negative hides it).
     */
    void setRowHeight(int row, UNIT height);

    /**
     * @return the width of a column
     */
    FU getColumnWidth(int column);

    /**
     * Sets the width of a column (null or negative hides it).
     */
    void setColumnWidth(int column, UNIT width);

    /**
     * @return the row heights
     */
    DynamicUnitList getRowHeightList_DEC();

    /**
     * @return the column widths
     */
    DynamicUnitList getColumnWidthList_DEC();

    /**
     * @return the float elements, back to front
     */
    Iterator floatIterator();

    /**
     * @return the float element of that name, or null
     */
    FloatElement getFloatElement(String name);

    /**
     * Adds a float element in front of the others.
     */
    void addFloatElement(FloatElement floatElement);

    /**
     * Removes the front-most float element of that name.
     *
     * @return the element removed, or null
     */
    FloatElement removeFloatElement(String name);

    /**
     * Removes a float element.
     *
     * @return whether it was there
     */
    boolean removeFloatElement(FloatElement floatElement);

    /**
     * Removes all the float elements.
     */
    void removeAllFloatElements();

    /**
     * Moves a float element one place to the front.
     */
    void bringFloatElementForward(FloatElement floatElement);

    /**
     * Moves a float element in front of all the others.
     */
    void bringFloatElementToFront(FloatElement floatElement);

    /**
     * Moves a float element one place to the back.
     */
    void sendFloatElementBackward(FloatElement floatElement);

    /**
     * Moves a float element behind all the others.
     */
    void sendFloatElementToBack(FloatElement floatElement);

    /**
     * Grows the rows under a cell so that its content fits.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement cellElement);

    /**
     * Grows the columns under a cell so that its content fits.
     */
    void shrinkTOFitColumnWidthForCellElement(CellElement cellElement);

    /**
     * Shrinks the case to fit the paper, after it was expanded.
     */
    void shrinkToFitPaper(Calculator calculator);

    /**
     * @return the print attributes (repeated rows and columns...), or null
     */
    ReportPageAttrProvider getReportPageAttr();

    }
