package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.stable.xml.XMLable;

/**
 * A cell of a report grid: its place (column and row of its top-left corner), how many columns
 * and rows it covers, and the value it holds. Template cells, result cells and the boxes of a
 * calculation are all cell elements, so an element case stores, moves and merges them through
 * this contract.
 */
public interface CellElement extends Cell, XMLable {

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

    /**
     * @return the style the cell is drawn with (null draws with the default style)
     */
    Style getStyle();

    /**
     * @param style the style the cell is drawn with from now on
     */
    void setStyle(Style style);

    /**
     * @return how the cell shows on a web page (null when it keeps the defaults)
     */
    CellGUIAttr getCellGUIAttr();

    /**
     * @param cellGUIAttr how the cell shows on a web page
     */
    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    /**
     * @return how the cell behaves when pages are cut (null when it keeps the defaults)
     */
    CellPageAttr getCellPageAttr();

    /**
     * @param cellPageAttr how the cell behaves when pages are cut
     */
    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * @return how the cell expands when it is calculated (null when it keeps the defaults)
     */
    CellExpandAttr getCellExpandAttr();

    /**
     * @return the hyperlinks of the cell, or null
     */
    NameJavaScriptGroup getNameHyperlinkGroup();

    /**
     * @param group the hyperlinks of the cell
     */
    void setNameHyperlinkGroup(NameJavaScriptGroup group);

    /**
     * @return the holder of the cell's optional attributes (hyperlinks, GUI and widget settings)
     */
    OptionalAttribute getOptionalAttributes();

    /**
     * @param optionalAttributes the holder of the cell's optional attributes
     */
    void setOptionalAttributes(OptionalAttribute optionalAttributes);

    /**
     * @return a copy of the cell that can be changed without changing this one
     */
    Object clone() throws CloneNotSupportedException;
}
