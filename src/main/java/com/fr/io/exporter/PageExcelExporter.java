/*
 * Exports a paged workbook to the older Excel format, spreading each report's pages over one or
 * more sheets. If any report is a layer report, the whole workbook goes to
 * LargeDataPageExcelExporter instead. Otherwise exportBook builds every report's export page set
 * and notes where each report's pages begin in the book-wide count. It then works out the grid of
 * pages, reading along the first row or column depending on the page order, and cuts that grid
 * wherever the stacked columns or rows would pass ExportConstants.MAX_COLS or MAX_ROWS.
 * innerExport writes one sheet for each resulting block.
 */
package com.fr.io.exporter;

import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

public class PageExcelExporter extends ExcelExporter {

    public PageExcelExporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream os, ResultWorkBook result) throws Exception {
        export(os, result, false);
    }

    @Override
    public void export(OutputStream os, ResultWorkBook resultWorkBook, boolean needReleaseElementCaseResult) throws Exception {
        // A null workbook fails at once, before any report is checked.
        if (resultWorkBook == null) {
            throw new Exception("Report can not be null!");
        }
        // A single layer report anywhere in the book sends the entire workbook, not just that
        // report, to LargeDataPageExcelExporter, and the return skips the paged path.
        for (int i = 0; i < resultWorkBook.getReportCount(); i++) {
            if (resultWorkBook.getReport(i) instanceof LayerReport || resultWorkBook.getReport(i) instanceof LayerPageReport) {
                new LargeDataPageExcelExporter(paperSettingList, true).export(os, resultWorkBook, needReleaseElementCaseResult);
                return;
            }
        }
        super.export(os, resultWorkBook, needReleaseElementCaseResult);
    }

    @Override
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        return new PageExcel2007Exporter(paperSettingList);
    }

    /**
     * Fills list with every report and computes each non-null report's page set. Each report's
     * starting offset goes into providerIndex, and the grand total is returned. Example: reports
     * with 3 and 5 pages give providerIndex {0, 3} and a total of 8.
     */
    private int initPageCount(int reportSize, List<Report> list, ResultWorkBook workBook, PageSetProvider[] pageSets, int[] providerIndex) {
        for (int i = 0; i < reportSize; i++) {
            list.add(workBook.getReport(i));
        }

        int totalPages = 0;

        for (int k = 0; k < workBook.getReportCount(); k++) {
            if (workBook.getReport(k) == null) {
                continue;
            }
            final ResultReport rr = (ResultReport) list.get(k);
            // The k-th paper setting is used only when a non-empty list was given; otherwise null
            // is passed and the report keeps its own setting.
            pageSets[k] = rr.generateReportPageSet(paperSettingList != null && !(paperSettingList.isEmpty())
                    ? (PaperSettingProvider) paperSettingList.get(k) : null).traverse4Export();
            providerIndex[k] = totalPages;
            totalPages += pageSets[k].size();
        }
        return totalPages;
    }


    @Override
	protected void exportBook(ResultWorkBook result, POIWorkbookAction action, List exportList, List<String> sheetNameList, List<Report> reportList, boolean needReleaseElementCaseResult) throws Exception {
        int reportSize = result.getReportCount();
        PageSetProvider[] pageSets = new PageSetProvider[reportSize];
        int[] providerIndex = new int[reportSize];
        // reportList is filled here. The loop below reads its entries by the same index as
        // pageSets.
        int totalPages = initPageCount(reportSize, reportList, result, pageSets, providerIndex);
        for (int i = 0; i < reportSize; i++) {
            Report er = reportList.get(i);
            PageSetProvider pages = pageSets[i];
            // Null reports got no page set in initPageCount, so they produce no sheet.
            if (pages == null) {
                continue;
            }
            ClippedPageProvider page = null;
            int maxX = 0, maxY = 0;
            int column = 0, row = 0;
            // Both split lists start with page coordinate 1, so the first sheet always begins at
            // the first page column and page row. Each later entry marks where a new sheet starts.
            IntList xPage = new IntList();
            xPage.add(1);
            IntList yPage = new IntList();
            yPage.add(1);
            int orientation = ReportUtils.getReportSettings(er).getPageOrder();
            PageBlock block = new PageBlock(maxX, maxY, column, row);
            // Page order 0 reads pages down a column first; any other value reads them across a
            // row first.
            if (orientation == 0) {
                doTopToBottom(block, pages, page, yPage, xPage);
            } else {
                doLeftToRight(block, pages, page, yPage, xPage);
            }
            innerExport(providerIndex, totalPages, i, block, xPage, yPage, result, pages, er, action, exportList, orientation, sheetNameList);

            // Page data is freed after each report unless the caller asked to keep the
            // element-case results.
            if (!needReleaseElementCaseResult) {
                pages.release();
            }

        }
    }

    /**
     * Writes one sheet for every pair of horizontal and vertical segments. With two xPage entries
     * and two yPage entries, four sheets are written.
     */
    private void innerExport(int[] providerIndex,
                             int totalPages,
                             int index,
                             PageBlock ePB,
                             IntList xPage, IntList yPage,
                             ResultWorkBook result, PageSetProvider pages, Report er,
                             POIWorkbookAction action,
                             List exportList, int orientation, List<String> sheetNameList) throws Exception {
        int maxX = ePB.maxX, maxY = ePB.maxY;
        int column = ePB.columnCount, row = ePB.rowCount;

        // Carries the report's first-page offset in the book and the book's total page count, so
        // page numbers can continue across reports.
        FT flag = new FT(providerIndex[index], totalPages);
        int[] maxPageCount = new int[]{maxX, maxY};
        for (int t = 0; t < xPage.size(); t++) {
            // Segments are half-open ranges of 1-based page columns: each one ends where the next
            // starts, and the last ends at maxX + 1. Example: xPage {1, 4} with maxX 5 gives [1,
            // 4) and [4, 6).
            FT left = new FT(xPage.get(t), t != (xPage.size() - 1) ? xPage.get(t + 1) : maxX + 1);
            for (int s = 0; s < yPage.size(); s++) {
                FT top = new FT(yPage.get(s), s != (yPage.size() - 1) ? yPage.get(s + 1) : maxY + 1);
                // The sheet name is the report name, plus "_t+1" for later column segments and
                // "_s+1" for later row segments. For a report named R, segment t=1, s=0 gives R_2,
                // and t=1, s=1 gives R_2_2.
                innerExportReport(new PageExcelExporterReport(er, pages, left, top, flag, maxPageCount, orientation),
                        result.getReportExportAttr(),
                        result.getReportName(index) +
                                (t == 0 ? "" : ("_" + (t + 1))) +
                                (s == 0 ? "" : ("_" + (s + 1))),
                        (HSSFWorkbook) action.getWorkbook(),
                        exportList, sheetNameList, index);

            }
        }

    }

    /**
     * Across-first order: the first pages in the set form the top page row, with x coordinates
     * rising. The first page whose x+1 does not exceed the maximum so far has wrapped to a new
     * row, so maxX ends up as the number of page columns. Example: six pages in a 3×2 grid give
     * maxX 3.
     */
    private void doLeftToRight(PageBlock ePB, PageSetProvider pages, ClippedPageProvider page, IntList yPage, IntList xPage) {
        int maxX = ePB.maxX, maxY = ePB.maxY;
        int column = ePB.columnCount, row = ePB.rowCount;

        //计算X
        for (int i = 0; i < pages.size(); i++) {
            page = ExporterUtils.support(pages.getPage(i));
            // The break assumes x restarts at 0 on the next row. Only the first row is used to
            // measure widths.
            if (maxX >= (page.getXY()[0] + 1)) {
                break;
            }
            maxX = page.getXY()[0] + 1;

            column += page.getColumnCount();
            // When adding this page's columns passes MAX_COLS, a new sheet starts at this page
            // column (maxX is already x+1), and the count restarts with this page's columns alone.
            if (column > ExportConstants.MAX_COLS) {
                xPage.add(maxX);
                column = page.getColumnCount();
            }

        }
        //计算Y
        maxY = pages.size() / maxX;
        // Steps of maxX land on the first page of each page row, whose row counts decide the
        // vertical cuts. Example: six pages with maxX 3 visit pages 0 and 3.
        for (int j = 0; j < pages.size(); j += maxX) {
            page = ExporterUtils.support(pages.getPage(j));
            row += page.getRowCount();
            if (row > ExportConstants.MAX_ROWS) {
                yPage.add(page.getXY()[1] + 1);
                row = page.getRowCount();
            }
        }

        ePB.setMaxX(maxX);
        ePB.setMaxY(maxY);
        ePB.setColumnCount(column);
        ePB.setRowCount(row);

    }

    /**
     * The same as doLeftToRight with the axes swapped. The first pages form the leftmost page
     * column with y rising, maxY counts page rows, and rows are cut at MAX_ROWS.
     */
    private void doTopToBottom(PageBlock ePB, PageSetProvider pages, ClippedPageProvider page, IntList yPage, IntList xPage) {
        int maxX = ePB.maxX, maxY = ePB.maxY;
        int column = ePB.columnCount, row = ePB.rowCount;

        //计算Y
        for (int i = 0; i < pages.size(); i++) {
            page = ExporterUtils.support(pages.getPage(i));
            if (maxY >= (page.getXY()[1] + 1)) {
                break;
            }
            maxY = page.getXY()[1] + 1;

            row += page.getRowCount();
            if (row > ExportConstants.MAX_ROWS) {
                yPage.add(maxY);
                row = page.getRowCount();
            }
        }

        //计算X
        maxX = pages.size() / maxY;
        // Steps of maxY land on the top page of each page column, and their column counts decide
        // the horizontal cuts.
        for (int j = 0; j < pages.size(); j += maxY) {
            page = ExporterUtils.support(pages.getPage(j));
            column += page.getColumnCount();
            if (column > ExportConstants.MAX_COLS) {
                xPage.add(page.getXY()[0] + 1);
                column = page.getColumnCount();
            }
        }

        ePB.setMaxX(maxX);
        ePB.setMaxY(maxY);
        ePB.setColumnCount(column);
        ePB.setRowCount(row);


    }

    /**
     * Holds one report's page-grid size and the column and row counts left in the last segment.
     * The split methods fill it and innerExport reads it.
     */
    private static class PageBlock {

        protected int maxX = 0;
        protected int maxY = 0;
        protected int columnCount = 0;
        protected int rowCount = 0;

        public PageBlock(int maxX, int maxY, int columnCount, int rowCount) {
            this.maxX = maxX;
            this.maxY = maxY;
            this.columnCount = columnCount;
            this.rowCount = rowCount;
        }

        public void setMaxX(int maxX) {
            this.maxX = maxX;
        }

        public void setMaxY(int maxY) {
            this.maxY = maxY;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public void setRowCount(int rowCount) {
            this.rowCount = rowCount;
        }

    }

}
