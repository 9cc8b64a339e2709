package com.fr.io.exporter;

import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.ExportConstants;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Excel export of books with layer reports, whose rows are made page by page: each report's
 * pages are read once in order and written as they come, page rows below each other and page
 * columns beside each other, on one sheet per report. As .xls (the page export's format) a sheet
 * that reaches the .xls row limit goes on in a new sheet "name_2", ...; as .xlsx the rows are
 * streamed to a temporary file instead of kept in memory.
 */
public class LargeDataPageExcelExporter extends ExcelExporter {

    /** Rows an .xlsx sheet keeps in memory while it is streamed. */
    private static final int WINDOW = 10000;

    private final boolean excel2003;

    /**
     * @param paperSettingList the paper of each report by index; null or empty takes each report's own
     * @param excel2003        true writes .xls, false .xlsx
     */
    public LargeDataPageExcelExporter(List paperSettingList, boolean excel2003) {
        super(paperSettingList);
        this.excel2003 = excel2003;
    }

    @Override
    protected Workbook createWorkbook() {
        // An .xlsx workbook keeps the last WINDOW rows in memory and writes older ones to a
        // temporary file.
        return excel2003 ? new HSSFWorkbook() : new SXSSFWorkbook(WINDOW);
    }

    /** The rows are split over sheets as they come. */
    @Override
    protected boolean needs2007(ResultWorkBook book) {
        // Never switches to .xlsx for size, because .xls rows go on in new sheets.
        return false;
    }

    @Override
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) {
        return new LargeDataPageExcelExporter(paperSettingList, false);
    }

    @Override
    protected void writeWorkbook(POIWorkbookAction action, String password, OutputStream os) throws Exception {
        try {
            if (excel2003) {
                super.writeWorkbook(action, password, os);
            } else {
                Excel2007Exporter.writeXlsx(action, password, os);
            }
        } finally {
            // Deletes the streaming temporary files even when writing fails.
            if (action.getWorkbook() instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) action.getWorkbook()).dispose();
            }
        }
    }

    @Override
    protected void exportBook(ResultWorkBook result, POIWorkbookAction action, List exportList, List<String> sheetNameList,
                              List<Report> reportList, boolean needReleaseElementCaseResult) throws Exception {
        Workbook workbook = action.getWorkbook();
        ExcelSheetWriter writer = sheetWriter(workbook);
        for (int i = 0; i < result.getReportCount(); i++) {
            // Null reports are added too, so reportList indexes match report indexes.
            reportList.add(result.getReport(i));
            if (result.getReport(i) == null) {
                continue;
            }
            PaperSettingProvider ps = paperSettingList != null && !paperSettingList.isEmpty()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            PageSetProvider pages = ((ResultReport) result.getReport(i)).generateReportPageSet(ps).traverse4Export();
            try {
                exportPages(writer, result, i, pages, exportList, sheetNameList);
            } finally {
                if (!needReleaseElementCaseResult) {
                    pages.release();
                }
            }
        }
    }

    /** Writes the pages of one report, read once in order until there is none. */
    private void exportPages(ExcelSheetWriter writer, ResultWorkBook result, int index, PageSetProvider pages,
                             List exportList, List<String> sheetNameList) {
        String name = result.getReportName(index);
        int part = 1;
        Sheet sheet = newSheet(writer, name, exportList, sheetNameList);
        // rowStart[y] is the first sheet row of page row y, and columnStart[x] the first column of
        // page column x. A first page row of 40 rows gives rowStart [0, 40].
        List<Integer> rowStart = new ArrayList<Integer>();
        List<Integer> columnStart = new ArrayList<Integer>();
        rowStart.add(0);
        columnStart.add(0);
        int sheetBase = 0;
        for (int k = 0; ; k++) {
            ReportPageProvider page = pages.getPage(k);
            if (page == null) {
                break;
            }
            ClippedPageProvider[] parts = page.getPages();
            if (parts.length == 0) {
                continue;
            }
            int x = parts[0].getXY()[0];
            int y = parts[0].getXY()[1];
            // A new entry is added only when a page opens the next page row or column. Its size
            // comes from the first clipped part. Pages must come in order, so rowStart[y] already
            // exists.
            if (y + 1 >= rowStart.size()) {
                rowStart.add(rowStart.get(y) + parts[0].getRowCount());
            }
            if (x + 1 >= columnStart.size()) {
                columnStart.add(columnStart.get(x) + parts[0].getColumnCount());
            }
            // In .xls, a page row that would end past MAX_ROWS from the current sheet's start
            // begins a new sheet. Its first sheet row becomes row 0 there.
            if (excel2003 && rowStart.get(y + 1) - sheetBase > ExportConstants.MAX_ROWS) {
                sheetBase = rowStart.get(y);
                sheet = newSheet(writer, name + "_" + (++part), exportList, sheetNameList);
            }
            // Row heights come from page column 0 only. Column widths come from the first page row
            // of each sheet, so every sheet is sized once.
            writer.writeAt(sheet, new PageToSheetExcelExporterReport(page), result.getReportExportAttr(),
                    rowStart.get(y) - sheetBase, columnStart.get(x), x == 0, y == 0 || rowStart.get(y) == sheetBase);
        }
    }

    private Sheet newSheet(ExcelSheetWriter writer, String name, List exportList, List<String> sheetNameList) {
        Sheet sheet = writer.getWorkbook().createSheet(ExcelSheetWriter.uniqueName(name, sheetNameList));
        exportList.add(sheet);
        return sheet;
    }
}
