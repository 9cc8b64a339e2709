package com.fr.report.cell;

import com.fr.base.Style;

/**
 * A value at a place of a grid: the column and row of its top-left corner, how many columns and
 * rows it covers, and its style. Cell cases store cells through this contract.
 */
public interface Cell {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    /**
     * Spans count columns and rows covered from the top-left corner; a cell that is not merged
     * covers one of each.
     */
    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    Object getValue();

    void setValue(Object value);

    Style getStyle();

    void setStyle(Style style);
}
