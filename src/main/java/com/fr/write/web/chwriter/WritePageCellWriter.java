package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.page.PageCell;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import com.fr.web.output.html.chwriter.PageCellWriter;

/**
 * Writes the cells of a page of a fill-in sheet through a fill-in cell writer (the page's, or the
 * offline page's): each with its size, its editor or widget configuration, its place
 * ("position") and its present's dependences ("presentDep"), and its place on the page ("id") as
 * on the paged page.
 */
public class WritePageCellWriter extends PageCellWriter {

    private final WriteCellWriter writer;
    /**
     * Every cell of the page is written as in the fill-in by page case.
     */
    private final WebReportCase reportCase = new WebWriteByPageReportCase();
    private final Calculator calculator;
    private final DynamicUnitList columnWidths;
    private final DynamicUnitList rowHeights;
    private final int resolution;

    /**
     * @param repo        the request's page data
     * @param reportIndex the sheet's index
     * @param page        the page written
     * @param report      the fill-in sheet
     * @param writer      writes each cell
     */
    public WritePageCellWriter(Repository repo, int reportIndex, ReportPageProvider page, ECReport report, WriteCellWriter writer) {
        super(repo, reportIndex, page.getReportSettings());
        this.writer = writer;
        this.calculator = (Calculator) repo.getCalculator();
        this.columnWidths = ReportHelper.getColumnWidthList(report);
        this.rowHeights = ReportHelper.getRowHeightList(report);
        // The page's resolution is used when positive, otherwise the request's; it turns the
        // widths and heights into pixels.
        this.resolution = page.getResolution() > 0 ? page.getResolution() : repo.getResolution();
    }

    public Tag writeCell(PageCell pageCell) {
        CellElement ce = pageCell.getCell();
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // The range runs from the cell's column to column + span, so a merged cell gets all its
        // columns' width. Column 2 with span 3 reads getRangeValue(2, 5). The same holds for the
        // rows below.
        int width = columnWidths.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(resolution);
        int height = rowHeights.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(resolution);
        // The box names only the cell's own place, even for a merged cell.
        Tag td = writer.writeCell(new HtmlWriteCellBox(ce, width, height, new ColumnRow[]{cr}), reportCase, calculator);
        // The id is the cell's name, "-" and the sheet index, e.g. "B2-0". The sheet index keeps
        // cells of the same name on different sheets apart.
        td.attr("id", cr + "-" + reportIndex);
        return td;
    }
}
