package com.fr.page;

import com.fr.general.PageCalObj;
import com.fr.parser.Variable;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The part of a result element case that falls on one page: some bands of rows and some bands of
 * columns (each FT from inclusive, to exclusive), laid one after the other. Repeated head rows
 * are a band before the body band, for example rows {0,2} and {40,80}.
 */
public class ClippedECPage implements ClippedPageProvider {

    /**
     * Pixel lists from a cut are always read at 96 DPI, whatever resolution the page is drawn at.
     */
    private static final int PIX_DPI = 96;

    private final ResultElementCase elementCase;
    private final PaperSettingProvider paperSetting;
    private final FT[] rowBands;
    private final FT[] columnBands;
    private final UNIT offsetX;
    private final UNIT offsetY;
    private final int x;
    private final int y;
    /** Column widths and row heights in pixels at 96 DPI by report index, set by a block cut. */
    private int[] columnPix;
    private int[] rowPix;
    /** Number and total of the page that holds this part, told by that page. */
    private int pageNumber;
    private int totalPages;

    /**
     * A part placed at the top left of the page area.
     *
     * @param report       the report the part is cut from
     * @param elementCase  the cells of the part (the report itself or one of its blocks)
     * @param number       the number the maker gives the part (its page or first column); the
     *                     page's own number comes from the ReportPage that holds it
     * @param paperSetting the paper of the page
     * @param rowBands     the row bands, top to bottom
     * @param columnBands  the column bands, left to right
     * @param x            column of the page in the grid of pages
     * @param y            row of the page in the grid of pages
     */
    public ClippedECPage(ResultReport report, ResultElementCase elementCase, int number, PaperSettingProvider paperSetting,
                         FT[] rowBands, FT[] columnBands, int x, int y) {
        this(report, elementCase, number, paperSetting, rowBands, columnBands, UNIT.ZERO, UNIT.ZERO, x, y);
    }

    /**
     * A part placed at an offset inside the page area; see the other constructor.
     */
    public ClippedECPage(ResultReport report, ResultElementCase elementCase, int number, PaperSettingProvider paperSetting,
                         FT[] rowBands, FT[] columnBands, UNIT offsetX, UNIT offsetY, int x, int y) {
        this.elementCase = elementCase;
        this.paperSetting = paperSetting;
        // Missing bands become empty arrays, so counts are 0 and no loop needs a null check.
        this.rowBands = rowBands == null ? new FT[0] : rowBands;
        this.columnBands = columnBands == null ? new FT[0] : columnBands;
        this.offsetX = offsetX == null ? UNIT.ZERO : offsetX;
        this.offsetY = offsetY == null ? UNIT.ZERO : offsetY;
        this.x = x;
        this.y = y;
    }

    /** The paper of the page. */
    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    public int getRowCount() {
        return count(rowBands);
    }

    public int getColumnCount() {
        return count(columnBands);
    }

    private static int count(FT[] bands) {
        int n = 0;
        for (int i = 0; i < bands.length; i++) {
            // A band with to at or below from counts as no rows, never a negative number.
            n += Math.max(0, bands[i].to - bands[i].from);
        }
        return n;
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public UNIT getActualWidth() {
        // Sizes are summed in FU, so no per-column pixel rounding builds up.
        long fu = 0;
        for (int i = 0, n = getColumnCount(); i < n; i++) {
            fu += getColumnWidth(i).toFU();
        }
        return FU.getInstance(fu);
    }

    public UNIT getActualHeight() {
        long fu = 0;
        for (int i = 0, n = getRowCount(); i < n; i++) {
            fu += getRowHeight(i).toFU();
        }
        return FU.getInstance(fu);
    }

    public void setColumnWidthDynamicPixList(int[] pixList) {
        this.columnPix = pixList;
    }

    public void setRowHeightDynamicPixList(int[] pixList) {
        this.rowPix = pixList;
    }

    /** Sets the number and total of the page that holds this part. */
    public void setPageNumber(int pageNumber, int totalPages) {
        this.pageNumber = pageNumber;
        this.totalPages = totalPages;
    }

    /** The report column shown at a page column. */
    public int toReportColumn(int pageColumn) {
        return toReportIndex(columnBands, pageColumn);
    }

    /** The report row shown at a page row. */
    public int toReportRow(int pageRow) {
        return toReportIndex(rowBands, pageRow);
    }

    private static int toReportIndex(FT[] bands, int pageIndex) {
        // Walks the bands in page order. With bands {0,2} and {40,80}, page row 3 is 1 past the
        // first band, so it is report row 41.
        int rest = pageIndex;
        for (int i = 0; i < bands.length; i++) {
            int len = Math.max(0, bands[i].to - bands[i].from);
            if (rest < len) {
                return bands[i].from + rest;
            }
            rest -= len;
        }
        // A page index past every band gives -1.
        return -1;
    }

    /** Width of a page column. */
    public UNIT getColumnWidth(int pageColumn) {
        return reportSize(toReportColumn(pageColumn), true);
    }

    /** Height of a page row. */
    public UNIT getRowHeight(int pageRow) {
        return reportSize(toReportRow(pageRow), false);
    }

    /** Width of a report column (or height of a report row): the cut's size where it set one. */
    private UNIT reportSize(int index, boolean column) {
        int[] pix = column ? columnPix : rowPix;
        // A pixel list only replaces the indices it covers. A shorter list or an index of -1 falls
        // back to the element case's own size.
        if (pix != null && index >= 0 && index < pix.length) {
            return FU.valueOfPix(pix[index], PIX_DPI);
        }
        return column ? elementCase.getColumnWidth(index) : elementCase.getRowHeight(index);
    }

    /**
     * The floats of the element case whose top left corner falls in a band of this part, each a
     * copy placed from the part's top left corner. The bands that reach the last row (column)
     * reach on below (right of) it, so a float there falls on the part of the last rows.
     */
    public List<FloatElement> getPageFloats() {
        List<FloatElement> floats = new ArrayList<FloatElement>();
        Iterator it = elementCase.floatIterator();
        // With no floats, the band places, which sum every row before each band, are never worked
        // out.
        if (!it.hasNext()) {
            return floats;
        }
        long[][] rows = bandPlaces(rowBands, elementCase.getRowCount(), false);
        long[][] columns = bandPlaces(columnBands, elementCase.getColumnCount(), true);
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            long top = place(rows, fe.getTopDistance().toFU());
            long left = place(columns, fe.getLeftDistance().toFU());
            if (top >= 0 && left >= 0) {
                // Copies are moved, so the element case's floats keep their report positions.
                FloatElement copy = (FloatElement) fe.clone();
                copy.setTopDistance(FU.getInstance(top));
                copy.setLeftDistance(FU.getInstance(left));
                floats.add(copy);
            }
        }
        return floats;
    }

    /**
     * For each band: its start in the report, its end (the largest long for a band that reaches
     * the last index) and its start on the part, in FU.
     */
    private long[][] bandPlaces(FT[] bands, int count, boolean column) {
        long[][] places = new long[bands.length][3];
        long onPart = 0;
        for (int b = 0; b < bands.length; b++) {
            long start = 0;
            for (int i = 0; i < bands[b].from; i++) {
                start += reportSize(i, column).toFU();
            }
            long length = 0;
            for (int i = bands[b].from; i < bands[b].to; i++) {
                length += reportSize(i, column).toFU();
            }
            // A band reaching the last index has no end, so a float below the sheet still lands in
            // it. For example, with 10 FU rows, bands {0,2} and {40,80} and 80 rows give {0,20,0}
            // and {400,MAX,20}, and a float at 450 goes to 20 + 50 = 70.
            places[b] = new long[]{start, bands[b].to >= count ? Long.MAX_VALUE : start + length, onPart};
            onPart += length;
        }
        return places;
    }

    /** The place on the part of a distance from the report's top (left), -1 when no band holds it. */
    private static long place(long[][] bandPlaces, long distance) {
        for (int b = 0; b < bandPlaces.length; b++) {
            // The start is inclusive and the end exclusive, so a float exactly on a band's end
            // belongs to the next band.
            if (distance >= bandPlaces[b][0] && distance < bandPlaces[b][1]) {
                return bandPlaces[b][2] + distance - bandPlaces[b][0];
            }
        }
        return -1;
    }

    /**
     * The cells of this part in its own grid. A cell merged across the edge of a band is clipped
     * to the band, and shows once in each band it reaches. A cell whose formula waits for the
     * pages, or a layered sheet's text holding the page names, shows as a copy holding its value
     * on this page.
     */
    public List<PageCell> getPageCells() {
        List<PageCell> cells = new ArrayList<PageCell>();
        int rowStart = 0;
        for (int r = 0; r < rowBands.length; r++) {
            FT rb = rowBands[r];
            int rowLen = rb.to - rb.from;
            // Empty bands neither show cells nor move rowStart, which keeps the place in step with
            // count().
            if (rowLen <= 0) {
                continue;
            }
            int colStart = 0;
            for (int c = 0; c < columnBands.length; c++) {
                FT cb = columnBands[c];
                int colLen = cb.to - cb.from;
                if (colLen <= 0) {
                    continue;
                }
                // Arguments are column, row, column count, row count, in that order.
                Iterator it = elementCase.intersect(cb.from, rb.from, colLen, rowLen);
                while (it.hasNext()) {
                    CellElement cell = (CellElement) it.next();
                    int c0 = Math.max(cell.getColumn(), cb.from);
                    // A span of 0 counts as 1, so a cell always covers its own column.
                    int c1 = Math.min(cell.getColumn() + Math.max(cell.getColumnSpan(), 1), cb.to);
                    int r0 = Math.max(cell.getRow(), rb.from);
                    int r1 = Math.min(cell.getRow() + Math.max(cell.getRowSpan(), 1), rb.to);
                    if (c1 > c0 && r1 > r0) {
                        // Only a cell whose value depends on the page is copied; every other
                        // PageCell shares the report's cell.
                        cell = onThisPage(cell);
                        // Place is band start on the part plus offset in the band. With row bands
                        // {0,2} and {40,80}, a cell at row 38 spanning 5 gives r0 40 and r1 43, so
                        // page row 2, span 3.
                        cells.add(new PageCell(cell, colStart + c0 - cb.from, rowStart + r0 - rb.from, c1 - c0, r1 - r0));
                    }
                }
                colStart += colLen;
            }
            rowStart += rowLen;
        }
        return cells;
    }

    private CellElement onThisPage(CellElement cell) {
        Object value = cell.getValue();
        boolean layerText = value instanceof String
                && (((String) value).contains(Variable.PAGE_NUMBER) || ((String) value).contains(Variable.TOTAL_PAGE_NUMBER));
        if (!(value instanceof PageCalObj) && !layerText) {
            return cell;
        }
        try {
            CellElement copy = (CellElement) cell.clone();
            copy.setValue(layerText ? layerPageText((String) value)
                    : ReportPage.calculate(String.valueOf(((PageCalObj) value).getContent()), elementCase, pageNumber, totalPages));
            return copy;
        } catch (CloneNotSupportedException e) {
            // A failed clone becomes an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A layered sheet's text, in which its executor left the page names as their own text: the
     * page's number put in, and the total where the page knows it (0 while not known).
     */
    private String layerPageText(String text) {
        String s = text.replace(Variable.PAGE_NUMBER, String.valueOf(pageNumber));
        // A total of 0 or less leaves the total's name in the text as it stands.
        return totalPages > 0 ? s.replace(Variable.TOTAL_PAGE_NUMBER, String.valueOf(totalPages)) : s;
    }
}
