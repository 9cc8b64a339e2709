package com.fr.io.core;

import com.fr.page.PageCell;
import com.fr.stable.unit.UNIT;

import java.util.List;

/**
 * What one exported Excel sheet shows: a grid of rows and columns with their sizes, and the cells
 * placed on it.
 */
public abstract class ExcelExporterReport {

    /** Number of rows of the sheet. */
    public abstract int getRowCount();

    /** Number of columns of the sheet. */
    public abstract int getColumnCount();

    /** Height of a row. */
    public abstract UNIT getRowHeight(int row);

    /** Width of a column. */
    public abstract UNIT getColumnWidth(int column);

    /** The cells, each at its place and spans in the sheet's grid. */
    public abstract List<PageCell> getCells();
}
