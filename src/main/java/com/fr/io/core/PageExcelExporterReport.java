package com.fr.io.core;

import com.fr.page.PageCell;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.Report;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of a report's pages as one sheet: the pages of grid columns left.from..left.to-1 and
 * grid rows top.from..top.to-1 (1-based, as the page exporter counts them) laid side by side in
 * their grid places, each page with the rows and columns of its cell parts (one part for an
 * element case, the parts of the blocks on it for a poly sheet).
 */
public class PageExcelExporterReport extends ExcelExporterReport {

    private final PageSetProvider pages;
    private final FT left;
    private final FT top;
    private final int maxX;
    private final int maxY;
    private final int orientation;
    /** First sheet column of each page grid column of the block, and the end. */
    private final int[] columnStart;
    /** First sheet row of each page grid row of the block, and the end. */
    private final int[] rowStart;
    /** The cell parts of each page by its index in the page set, made when first asked for. */
    private final ExcelExporterReport[] contents;

    /**
     * @param report       the report the pages are cut from
     * @param pages        its pages
     * @param left         the page grid columns of the sheet, 1-based, to exclusive
     * @param top          the page grid rows of the sheet, 1-based, to exclusive
     * @param flag         from: the number of pages before this report in the book; to: the
     *                     number of pages of the whole book; the pages are numbered by it
     * @param maxPageCount the size of the page grid: {columns, rows}
     * @param orientation  page order: 0 the pages run down first, else across first
     */
    public PageExcelExporterReport(Report report, PageSetProvider pages, FT left, FT top, FT flag, int[] maxPageCount, int orientation) {
        this.pages = pages;
        this.left = left;
        this.top = top;
        this.maxX = maxPageCount[0];
        this.maxY = maxPageCount[1];
        this.orientation = orientation;
        this.contents = new ExcelExporterReport[pages.size()];
        // Every page of the block gets its book-wide number and total before any part is made from
        // it. The number is flag.from + index + 1: with 5 pages before this report, index 3 is
        // page 9.
        for (int x = left.from; x < left.to; x++) {
            for (int y = top.from; y < top.to; y++) {
                ReportPageProvider p = pageAt(x, y);
                if (p != null) {
                    p.setCurrentPageNumber(flag.from + indexOf(x, y) + 1);
                    p.setTotalPages(flag.to);
                }
            }
        }
        // Column widths come only from the first grid row of the block, and row heights only from
        // the first grid column; the other pages are placed at the same offsets. Parts of 3 and 4
        // columns give columnStart {0, 3, 7} and a 7-column sheet.
        columnStart = new int[left.to - left.from + 1];
        for (int x = left.from; x < left.to; x++) {
            ExcelExporterReport part = partAt(x, top.from);
            // A missing page adds no columns, so the next page starts right after the previous
            // one.
            columnStart[x - left.from + 1] = columnStart[x - left.from] + (part == null ? 0 : part.getColumnCount());
        }
        rowStart = new int[top.to - top.from + 1];
        for (int y = top.from; y < top.to; y++) {
            ExcelExporterReport part = partAt(left.from, y);
            rowStart[y - top.from + 1] = rowStart[y - top.from] + (part == null ? 0 : part.getRowCount());
        }
    }

    /** Index in the page set of the page at 1-based grid place (x, y). */
    private int indexOf(int x, int y) {
        // Pages running down first with maxY 3: place (2, 1) is index 3. Across first with maxX 4:
        // place (2, 1) is index 1.
        return orientation == 0 ? (x - 1) * maxY + (y - 1) : (y - 1) * maxX + (x - 1);
    }

    private ReportPageProvider pageAt(int x, int y) {
        return pages.getPage(indexOf(x, y));
    }

    private ExcelExporterReport partAt(int x, int y) {
        ReportPageProvider p = pageAt(x, y);
        int i = indexOf(x, y);
        // Made once per page and cached by page index, so sizes and cells come from the same
        // object.
        if (p != null && contents[i] == null) {
            contents[i] = new PageToSheetExcelExporterReport(p);
        }
        return p == null ? null : contents[i];
    }

    public int getRowCount() {
        return rowStart[rowStart.length - 1];
    }

    public int getColumnCount() {
        return columnStart[columnStart.length - 1];
    }

    public UNIT getRowHeight(int row) {
        // A row past the last offset, or in a grid row whose first page is missing, has height
        // zero.
        for (int i = 0; i + 1 < rowStart.length; i++) {
            if (row < rowStart[i + 1]) {
                ExcelExporterReport part = partAt(left.from, top.from + i);
                return part == null ? UNIT.ZERO : part.getRowHeight(row - rowStart[i]);
            }
        }
        return UNIT.ZERO;
    }

    public UNIT getColumnWidth(int column) {
        for (int i = 0; i + 1 < columnStart.length; i++) {
            if (column < columnStart[i + 1]) {
                ExcelExporterReport part = partAt(left.from + i, top.from);
                return part == null ? UNIT.ZERO : part.getColumnWidth(column - columnStart[i]);
            }
        }
        return UNIT.ZERO;
    }

    public List<PageCell> getCells() {
        List<PageCell> cells = new ArrayList<PageCell>();
        for (int x = left.from; x < left.to; x++) {
            for (int y = top.from; y < top.to; y++) {
                ExcelExporterReport part = partAt(x, y);
                if (part == null) {
                    continue;
                }
                int c0 = columnStart[x - left.from];
                int r0 = rowStart[y - top.from];
                List<PageCell> own = part.getCells();
                for (int k = 0; k < own.size(); k++) {
                    PageCell c = own.get(k);
                    // Each cell moves by the offsets of its page's place; spans are kept as they
                    // are.
                    cells.add(new PageCell(c.getCell(), c.getColumn() + c0, c.getRow() + r0, c.getColumnSpan(), c.getRowSpan()));
                }
            }
        }
        return cells;
    }
}
