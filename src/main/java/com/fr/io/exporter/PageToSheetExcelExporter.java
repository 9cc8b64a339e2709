/*
 * Exports a workbook to the older Excel format with one sheet per page. Layer reports are logged
 * and skipped, and so are null reports. The rest become export page sets, each with its starting
 * offset in a book-wide page count. Every page is then renumbered into that count, told the book
 * total, and written to a sheet called "Page" plus its new number. The 2007 format goes to
 * PageToSheetExcel2007Exporter, which follows the same steps.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.cal.layer.LayerPageReport;
import com.fr.report.core.cal.layer.LayerReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PageToSheetExcelExporter extends ExcelExporter {

    public PageToSheetExcelExporter(List<PaperSettingProvider> paperSettingList) {
        super(paperSettingList);
    }

    @Override
    public void export(OutputStream os, ResultWorkBook result) throws Exception {
        export(os, result, false);
    }

    @Override
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException {
        // Supplies the matching per-page exporter for the 2007 format.
        return new PageToSheetExcel2007Exporter(paperSettingList);
    }

    @Override
	protected void exportBook(ResultWorkBook result, POIWorkbookAction action, List exportList, List<String> sheetNameList, List<Report> reportList, boolean needReleaseElementCaseResult) throws Exception {
        // Every report, null or layer included, goes into reportList, so report index m still
        // finds its report below.
        for(int i = 0; i < result.getReportCount(); i++) {
            reportList.add(result.getReport(i));
        }

        List<PageSetProvider> psList = new ArrayList<PageSetProvider>(result.getReportCount());
        // Page offsets are added only for reports that yield a page set, so entry m matches
        // psList.get(m).
        IntList reVector = new IntList(result.getReportCount());
        int totalPages = 0;

        // Example: reports with 4, a layer report, and 2 pages give psList sizes {4, 2}, reVector
        // {0, 4}, and a total of 6.
        for (int m = 0; m < result.getReportCount(); m++) {
            if (result.getReport(m) instanceof LayerPageReport || result.getReport(m) instanceof LayerReport) {
                FRContext.getLogger().error("Report index :" + (m + 1) + ", Layer Report can not export by PageToSheet");
                continue;
            }
            if (result.getReport(m) == null) {
                continue;
            }
            final ResultReport rr = (ResultReport) reportList.get(m);
            // The m-th paper setting is taken only if the list exists and is not empty; otherwise
            // the report's own setting applies.
            psList.add(rr.generateReportPageSet(paperSettingList != null && !(paperSettingList.isEmpty())
                    ? (PaperSettingProvider) paperSettingList.get(m) : null).traverse4Export());
            reVector.add(totalPages);
            totalPages += psList.get(psList.size() - 1).size();
        }

        for (int m = 0; m < psList.size(); m++) {
            PageSetProvider ps = psList.get(m);
            for (int i = 0; i < ps.size(); i++) {
                ReportPageProvider rpg = ps.getPage(i);
                rpg.setTotalPages(totalPages);
                // The page providers are changed in place: each gets the book total and a number
                // shifted by its set's offset before its sheet is built.
                rpg.setCurrentPageNumber(rpg.getCurrentPageNumber() + reVector.get(m));
                innerExportReport(new PageToSheetExcelExporterReport(rpg),
                        result.getReportExportAttr(),
                        "Page" + rpg.getCurrentPageNumber(),
                        (HSSFWorkbook) action.getWorkbook(), exportList, sheetNameList, m);
            }

            // Unless the caller keeps element-case results, each page set is freed once all of its
            // pages are written.
            if (!needReleaseElementCaseResult) {
               ps.release();
            }
        }

    }

}
