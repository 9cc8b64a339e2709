package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell behaves when a sheet is cut into pages: a page break before or after its row or
 * column, whether it may be split over two pages, and whether its value repeats on each page
 * where its merged area is split.
 */
public class CellPageAttr implements XMLable, Cloneable {

    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;
    private boolean canBreakOnPaginate = true;
    private boolean repeat;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellPageAttr").attr("pageBeforeRow", pageBeforeRow).attr("pageAfterRow", pageAfterRow)
                .attr("pageBeforeColumn", pageBeforeColumn).attr("pageAfterColumn", pageAfterColumn)
                .attr("canBreakOnPaginate", canBreakOnPaginate).attr("repeat", repeat).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr a = (CellPageAttr) o;
        return pageBeforeRow == a.pageBeforeRow && pageAfterRow == a.pageAfterRow
                && pageBeforeColumn == a.pageBeforeColumn && pageAfterColumn == a.pageAfterColumn
                && canBreakOnPaginate == a.canBreakOnPaginate && repeat == a.repeat;
    }

    public int hashCode() {
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (repeat ? 4 : 0);
    }
}
