package com.fr.io.exporter;

import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.LazyPage;
import com.fr.report.report.Report;
import com.fr.stable.ExportConstants;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Excel 97-2003 (.xls) export of a calculated workbook. A subclass lays the reports out as
 * sheets ({@link #exportBook}); this class makes the workbook, writes each sheet the subclass gives
 * ({@link #innerExportReport}), protects the sheets with the template's write password, encrypts
 * the file with its open password, and writes it. A book with a report too large for an .xls
 * sheet goes to the subclass's Excel 2007 (.xlsx) exporter instead.
 */
public abstract class ExcelExporter implements AppExporter {

    /** The paper of each report, by report index; may be null or empty. */
    protected List paperSettingList;

    private ExcelSheetWriter writer;

    /**
     * @param paperSettingList the paper of each report by index (PaperSettingProvider); null or
     *                         empty takes each report's own
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void export(OutputStream os, ResultWorkBook book) throws Exception {
        export(os, book, false);
    }

    /**
     * Writes the workbook.
     *
     * @param needReleaseElementCaseResult true when the caller releases the page sets itself
     */
    public void export(OutputStream os, ResultWorkBook book, boolean needReleaseElementCaseResult) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        // A book too large for .xls is handed whole to the 2007 exporter. If that exporter is not
        // a different ExcelExporter, the book is written as .xls anyway.
        if (needs2007(book)) {
            AppExporter e2007 = getExporterFor2007(paperSettingList);
            if (e2007 instanceof ExcelExporter && e2007 != this) {
                ((ExcelExporter) e2007).export(os, book, needReleaseElementCaseResult);
                return;
            }
        }
        Workbook workbook = createWorkbook();
        // A fresh writer for each export, tied to this workbook.
        writer = new ExcelSheetWriter(workbook);
        POIWorkbookAction action = new POIWorkbookAction(workbook);
        List exportList = new ArrayList();
        List<String> sheetNameList = new ArrayList<String>();
        List<Report> reportList = new ArrayList<Report>();
        exportBook(book, action, exportList, sheetNameList, reportList, needReleaseElementCaseResult);
        // A book with no sheets still gets one empty sheet so the file always has a sheet. That
        // sheet is not in exportList, so it is never protected.
        if (workbook.getNumberOfSheets() == 0) {
            workbook.createSheet("Sheet1");
        }
        ReportExportAttr attr = book.getReportExportAttr();
        // Only sheets in exportList are protected, all with the same write password; an empty
        // password protects nothing.
        if (attr != null && attr.getWriteProtectPassword() != null && attr.getWriteProtectPassword().length() > 0) {
            for (int i = 0; i < exportList.size(); i++) {
                ((Sheet) exportList.get(i)).protectSheet(attr.getWriteProtectPassword());
            }
        }
        // Without export attributes the file is written unencrypted.
        writeWorkbook(action, attr == null ? null : attr.getExcelPassword(), os);
    }

    /** A new, empty workbook of this exporter's format. */
    protected Workbook createWorkbook() {
        return new HSSFWorkbook();
    }

    /**
     * Writes the workbook, encrypted with the password when there is one.
     */
    protected void writeWorkbook(POIWorkbookAction action, String password, OutputStream os) throws Exception {
        if (password == null || password.length() == 0) {
            action.write(os);
            return;
        }
        // POI keeps this password per thread and encrypts every .xls written on that thread while
        // it is set. The finally clears it, even when the write fails, so later exports are not
        // encrypted with it.
        Biff8EncryptionKey.setCurrentUserPassword(password);
        try {
            action.write(os);
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
    }

    /**
     * Whether a report of the book has more rows or columns than an .xls sheet holds. Reports made
     * page by page (layer reports) are not counted, since their size is known only at the end.
     */
    protected boolean needs2007(ResultWorkBook book) {
        for (int i = 0; i < book.getReportCount(); i++) {
            Report r = book.getReport(i);
            // Layer reports (LazyPage) are skipped, so one larger than an .xls sheet still goes to
            // .xls.
            if (r instanceof ElementCase && !(r instanceof LazyPage)) {
                ElementCase ec = (ElementCase) r;
                // A count above either limit is enough to redirect; a count equal to the limit
                // stays in .xls.
                if (ec.getRowCount() > ExportConstants.MAX_ROWS || ec.getColumnCount() > ExportConstants.MAX_COLS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The exporter that writes the same layout as Excel 2007 (.xlsx).
     */
    protected abstract AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) throws ClassNotFoundException;

    /**
     * Lays the reports of the book out as sheets, calling {@link #innerExportReport} for each.
     *
     * @param result                       the book
     * @param action                       the workbook written into
     * @param exportList                   gets every sheet written
     * @param sheetNameList                the sheet names used so far
     * @param reportList                   gets the reports of the book
     * @param needReleaseElementCaseResult true when the caller releases the page sets itself
     */
    protected abstract void exportBook(ResultWorkBook result, POIWorkbookAction action, List exportList, List<String> sheetNameList,
                                       List<Report> reportList, boolean needReleaseElementCaseResult) throws Exception;

    /**
     * Writes one sheet of an .xls workbook.
     *
     * @param report        the grid of the sheet
     * @param attr          the export attributes of the template, or null
     * @param sheetName     the wanted sheet name (made legal and unique)
     * @param workbook      the workbook
     * @param exportList    gets the sheet
     * @param sheetNameList the sheet names used so far; gets the name used
     * @param reportIndex   index of the report the sheet shows
     */
    protected void innerExportReport(ExcelExporterReport report, ReportExportAttr attr, String sheetName, HSSFWorkbook workbook,
                                     List exportList, List<String> sheetNameList, int reportIndex) {
        writeSheet(report, attr, sheetName, workbook, exportList, sheetNameList);
    }

    /** Writes one sheet into the workbook of the running export. */
    void writeSheet(ExcelExporterReport report, ReportExportAttr attr, String sheetName, Workbook workbook,
                    List exportList, List<String> sheetNameList) {
        // The sheet the writer returns is added to exportList, and export later protects the
        // sheets in that list.
        exportList.add(sheetWriter(workbook).write(report, attr, sheetName, sheetNameList));
    }

    /** The sheet writer of the workbook of the running export. */
    ExcelSheetWriter sheetWriter(Workbook workbook) {
        // One writer per workbook: a call with a different workbook replaces the cached one.
        if (writer == null || writer.getWorkbook() != workbook) {
            writer = new ExcelSheetWriter(workbook);
        }
        return writer;
    }
}
