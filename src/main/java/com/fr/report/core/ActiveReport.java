package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Collections;
import java.util.Iterator;

/**
 * A result sheet made while it is read: the cells of a sheet calculated in layers are produced
 * page by page from its data, so the result keeps its template sheet (the packee) and answers its
 * page settings, headers and footers from it. Its cells are read only: sizes and the paper fit
 * cannot be changed afterwards.
 */
public abstract class ActiveReport implements ResultECReport {

    /** Logged when such a sheet is cut into pages. */
    public static final String ALERT_INFO = "The report is calculated in layers: its pages are made while they are read, "
            + "and the number of pages is known only when the last one is made.";

    /** The template sheet. */
    protected WorkSheet packee;
    private FineBook book;
    private ReportSettingsProvider reportSettings;

    /**
     * @param sheet the template sheet
     */
    public ActiveReport(WorkSheet sheet) {
        this.packee = sheet;
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /** The result book the sheet belongs to. */
    public ResultWorkBook getResultWorkBook() {
        // Precondition: the book set through setBook must be a ResultWorkBook, or this cast throws
        // ClassCastException.
        return (ResultWorkBook) book;
    }

    /** Puts the sheet in a result book. */
    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        this.book = resultWorkBook;
    }

    /** The sheet's own page settings when set, else the template's. */
    public ReportSettingsProvider getReportSettings() {
        // Settings set on this sheet win; setting them back to null makes the template's apply
        // again.
        return reportSettings != null ? reportSettings : packee.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int type) {
        // Headers and footers are always the template's: this class keeps none of its own.
        return packee.getHeader(type);
    }

    public ReportHFProvider getFooter(int type) {
        return packee.getFooter(type);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    /** The sheet is one element case: itself. */
    public Iterator iteratorOfElementCase() {
        // The list is immutable, so remove on this iterator throws UnsupportedOperationException.
        return Collections.singletonList(this).iterator();
    }

    public FU getRowHeight(int row) {
        return getRowHeightList_DEC().get(row);
    }

    public FU getColumnWidth(int column) {
        return getColumnWidthList_DEC().get(column);
    }

    /** Sizes are fixed by the template. */
    public void setRowHeight(int row, UNIT height) {
        throw new UnsupportedOperationException("The rows of a report calculated in layers cannot be resized");
    }

    /** Sizes are fixed by the template. */
    public void setColumnWidth(int column, UNIT width) {
        throw new UnsupportedOperationException("The columns of a report calculated in layers cannot be resized");
    }

    /** The pages are cut while they are made; the paper fit cannot be applied afterwards. */
    public void shrinkToFitPaper(Calculator calculator) {
        throw new UnsupportedOperationException("A report calculated in layers cannot be fitted to the paper afterwards");
    }

    /** Removes a result cell; see {@link #removeCellElement(ResultCellElement)}. */
    public boolean removeCellElement(CellElement cellElement) {
        // Any other kind of cell gives false and nothing is removed. The cast makes this call the
        // abstract overload rather than this method again.
        return cellElement instanceof ResultCellElement && removeCellElement((ResultCellElement) cellElement);
    }

    /**
     * Removes a result cell.
     *
     * @return whether the cell was there
     */
    public abstract boolean removeCellElement(ResultCellElement cellElement);

    /** A copy sharing the template and the book. */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so page settings set on this sheet are shared with
        // the copy as well.
        return super.clone();
    }
}
