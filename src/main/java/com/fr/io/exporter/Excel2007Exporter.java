package com.fr.io.exporter;

import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.POIWrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * The Excel 2007 (.xlsx) export of a calculated workbook, laid out by a subclass as the .xls
 * export is; an open password encrypts the file (agile encryption).
 */
public abstract class Excel2007Exporter extends ExcelExporter {

    /**
     * @param paperSettingList the paper of each report by index; null or empty takes each report's own
     */
    public Excel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    @Override
    protected Workbook createWorkbook() {
        return new XSSFWorkbook();
    }

    /** An .xlsx sheet holds any report. */
    @Override
    protected boolean needs2007(ResultWorkBook book) {
        // Returning false keeps ExcelExporter.export from looking for another exporter, so an
        // .xlsx export never redirects.
        return false;
    }

    /** This exporter writes Excel 2007 already. */
    @Override
    protected AppExporter getExporterFor2007(List<PaperSettingProvider> paperSettingList) {
        // Returning this makes ExcelExporter.export see e2007 == this and write the workbook here
        // rather than call itself again.
        return this;
    }

    @Override
    protected void writeWorkbook(POIWorkbookAction action, String password, OutputStream os) throws Exception {
        writeXlsx(action, password, os);
    }

    /**
     * Writes an .xlsx workbook, encrypted with the open password when there is one.
     */
    static void writeXlsx(POIWorkbookAction action, String password, OutputStream os) throws Exception {
        // A null or empty password writes the plain package.
        if (password == null || password.length() == 0) {
            action.write(os);
            return;
        }
        POIFSFileSystem fs = new POIFSFileSystem();
        Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
        encryptor.confirmPassword(password);
        // The workbook is written into the encryptor's stream inside a new file system. That
        // stream must be closed before the file system is written, because closing it completes
        // the encrypted package.
        OutputStream data = encryptor.getDataStream(fs);
        try {
            action.write(data);
        } finally {
            data.close();
        }
        fs.writeFilesystem(os);
        // Closed only after its bytes have gone to os.
        fs.close();
    }

    /**
     * Writes one sheet of an .xlsx workbook; see the .xls form.
     */
    protected void innerExportReport(ExcelExporterReport report, ReportExportAttr attr, String sheetName, XSSFWorkbook workbook,
                                     List exportList, List<String> sheetNameList, int reportIndex) {
        writeSheet(report, attr, sheetName, workbook, exportList, sheetNameList);
    }
}
