package com.fr.io.core;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageCell;
import com.fr.page.ReportPageProvider;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * One page as one sheet: the rows and columns of the cell parts on the page. A page of several
 * cell parts (blocks of a poly sheet) shows them one below the other, in the page's order; parts
 * that are not cells (charts) are left out.
 */
public class PageToSheetExcelExporterReport extends ExcelExporterReport {

    private final List<ClippedECPage> parts = new ArrayList<ClippedECPage>();
    private final int[] rowStart;
    private final int rowCount;
    private final int columnCount;

    /**
     * @param page the page
     */
    public PageToSheetExcelExporterReport(ReportPageProvider page) {
        // Only cell parts count. Charts and other parts take no rows and give no cells.
        ClippedPageProvider[] all = page.getPages();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof ClippedECPage) {
                parts.add((ClippedECPage) all[i]);
            }
        }
        rowStart = new int[parts.size() + 1];
        int columns = 0;
        for (int i = 0; i < parts.size(); i++) {
            // Parts stack downwards: parts of 5 and 3 rows give rowStart {0, 5, 8}. The sheet is
            // as wide as the widest part.
            rowStart[i + 1] = rowStart[i] + parts.get(i).getRowCount();
            columns = Math.max(columns, parts.get(i).getColumnCount());
        }
        rowCount = rowStart[parts.size()];
        columnCount = columns;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public UNIT getRowHeight(int row) {
        for (int i = 0; i < parts.size(); i++) {
            if (row < rowStart[i + 1]) {
                return parts.get(i).getRowHeight(row - rowStart[i]);
            }
        }
        return UNIT.ZERO;
    }

    /** The width of the column in the first part that has it. */
    public UNIT getColumnWidth(int column) {
        for (int i = 0; i < parts.size(); i++) {
            // Parts share columns, so a column takes its width from the first part that reaches
            // it, not from the part a given row is in.
            if (column < parts.get(i).getColumnCount()) {
                return parts.get(i).getColumnWidth(column);
            }
        }
        return UNIT.ZERO;
    }

    public List<PageCell> getCells() {
        List<PageCell> cells = new ArrayList<PageCell>();
        for (int i = 0; i < parts.size(); i++) {
            List<PageCell> own = parts.get(i).getPageCells();
            for (int k = 0; k < own.size(); k++) {
                PageCell c = own.get(k);
                // Only the row moves; every part starts at column 0.
                cells.add(new PageCell(c.getCell(), c.getColumn(), c.getRow() + rowStart[i], c.getColumnSpan(), c.getRowSpan()));
            }
        }
        return cells;
    }
}
