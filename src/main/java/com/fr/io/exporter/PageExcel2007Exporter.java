/*
 * Exports a result workbook to .xlsx, placing each report's pages by their grid position on one
 * sheet per report. export checks the whole book first and hands it, complete, to
 * LargeDataPageExcelExporter when any report is a LazyPage; otherwise it goes to the superclass.
 * exportBook, the overridden hook, makes two passes: the first builds every report's page set and
 * counts the pages before it, and the second measures each report's page grid and passes the grid,
 * the page offset and the book total to innerExportReport.
 */
package com.fr.io.exporter;

import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.LazyPage;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * The Excel 2007 (.xlsx) twin of the page export: each report's pages laid out in their grid on
 * one sheet named after the report (an .xlsx sheet needs no split). A book with a layer report
 * goes to the large-data exporter.
 */
public class PageExcel2007Exporter extends Excel2007Exporter {

    /**
     * @param paperSettingList the paper of each report by index; null or empty takes each report's own
     */
    public PageExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream os, ResultWorkBook book, boolean needReleaseElementCaseResult) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        // Every report is checked before anything is written, so one LazyPage sends the whole book
        // to the large-data exporter; the return keeps super.export from writing the stream a
        // second time.
        for (int i = 0; i < book.getReportCount(); i++) {
            if (book.getReport(i) instanceof LazyPage) {
                new LargeDataPageExcelExporter(paperSettingList, false).export(os, book, needReleaseElementCaseResult);
                return;
            }
        }
        super.export(os, book, needReleaseElementCaseResult);
    }

    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction action, List exportList, List<String> sheetNameList,
                              List<Report> reportList, boolean needReleaseElementCaseResult) throws Exception {
        int count = result.getReportCount();
        PageSetProvider[] pageSets = new PageSetProvider[count];
        int[] before = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            // Null reports are added too, so positions in reportList stay aligned with the report
            // indices used for paper settings and sheet names.
            reportList.add(result.getReport(i));
            if (result.getReport(i) == null) {
                continue;
            }
            // A non-empty paperSettingList is read by report index, so it needs an entry for every
            // index up to count - 1.
            PaperSettingProvider ps = paperSettingList != null && !paperSettingList.isEmpty()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            pageSets[i] = ((ResultReport) result.getReport(i)).generateReportPageSet(ps).traverse4Export();
            // before[i] is the page count of all earlier non-null reports; reports of 3, 2 and 5
            // pages give before = 0, 3, 5 and total 10.
            before[i] = total;
            total += pageSets[i].size();
        }
        for (int i = 0; i < count; i++) {
            PageSetProvider pages = pageSets[i];
            if (pages == null || pages.size() == 0) {
                continue;
            }
            // The grid extent is one past the largest page coordinate; pages at (0,0), (1,0) and
            // (0,2) give maxX 2 and maxY 3.
            int maxX = 0, maxY = 0;
            for (int k = 0; k < pages.size(); k++) {
                int[] xy = ExporterUtils.support(pages.getPage(k)).getXY();
                maxX = Math.max(maxX, xy[0] + 1);
                maxY = Math.max(maxY, xy[1] + 1);
            }
            Report er = result.getReport(i);
            int order = ReportUtils.getReportSettings(er).getPageOrder();
            // The FT values pair 1 with one past each grid extent, and this report's page offset
            // with the page total of the whole book; the sheet takes the report's name and its
            // index i.
            innerExportReport(new PageExcelExporterReport(er, pages, new FT(1, maxX + 1), new FT(1, maxY + 1),
                            new FT(before[i], total), new int[]{maxX, maxY}, order),
                    result.getReportExportAttr(), result.getReportName(i), (XSSFWorkbook) action.getWorkbook(),
                    exportList, sheetNameList, i);
            if (!needReleaseElementCaseResult) {
                pages.release();
            }
        }
    }
}
