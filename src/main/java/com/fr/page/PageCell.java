package com.fr.page;

import com.fr.report.cell.CellElement;

/**
 * A cell as it falls on one clipped page: the report's cell with its place and spans in the
 * page's own grid (clipped to the page's bands).
 */
public class PageCell {

    /**
     * As made by ClippedECPage, both spans are at least 1, and column + columnSpan never passes
     * the part's column count (row likewise). PagePainter indexes its edge positions with that
     * sum, so it must hold for any other maker.
     */
    private final CellElement cell;
    private final int column;
    private final int row;
    private final int columnSpan;
    private final int rowSpan;

    /**
     * @param cell       the report's cell
     * @param column     first page column the cell covers
     * @param row        first page row the cell covers
     * @param columnSpan page columns covered
     * @param rowSpan    page rows covered
     */
    public PageCell(CellElement cell, int column, int row, int columnSpan, int rowSpan) {
        this.cell = cell;
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /** The report's cell. */
    public CellElement getCell() {
        return cell;
    }

    /** First page column the cell covers. */
    public int getColumn() {
        return column;
    }

    /** First page row the cell covers. */
    public int getRow() {
        return row;
    }

    /** Page columns covered. */
    public int getColumnSpan() {
        return columnSpan;
    }

    /** Page rows covered. */
    public int getRowSpan() {
        return rowSpan;
    }
}
