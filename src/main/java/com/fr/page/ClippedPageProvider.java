package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * The part of a report that falls on one page: a band of rows and columns (or a chart block)
 * placed at an offset inside the page.
 */
public interface ClippedPageProvider {

    /** Column and row of this part in the grid of pages: {x, y}. */
    int[] getXY();

    /** Number of rows on this part. */
    int getRowCount();

    /** Number of columns on this part. */
    int getColumnCount();

    /** Left offset of this part inside the page. */
    UNIT getOffsetX();

    /** Top offset of this part inside the page. */
    UNIT getOffsetY();

    /** Width this part takes on the page. */
    UNIT getActualWidth();

    /** Height this part takes on the page. */
    UNIT getActualHeight();

    /** Replaces the column widths (in pixels at 96 DPI) of this part. */
    void setColumnWidthDynamicPixList(int[] pixList);

    /** Replaces the row heights (in pixels at 96 DPI) of this part. */
    void setRowHeightDynamicPixList(int[] pixList);
}
