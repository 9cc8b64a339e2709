package com.fr.web.core.reserve;

import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PageExcel2007Exporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcel2007Exporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.SWFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.performance.EngineMemoryEstimation;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.InfoFactory;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;

import javax.imageio.spi.ImageWriterSpi;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Exports the calculated report of a session as a file, op "export": the parameter "format"
 * names the kind: "excel" (with "extype" "page" for the pages laid out on sheets, "sheet" for a
 * sheet per page, "simple" for each report's rows on one sheet without page breaks; .xlsx, or
 * .xls when "excel2003" is true), "svg", "swf", "pdf" (through the exporter marked
 * "PDFExporter"), "word" (.docx), or "image" (the pages in one image of the format "extype" names,
 * one ImageIO writes: png, jpg, gif, bmp). The answer is the file as an attachment named after the
 * template.
 */
public class ExportService implements Service {

    public String actionOP() {
        return "export";
    }

    /**
     * Answers the file. A session that is not open gets the error page; a format that is not
     * known (or has no exporter) gets 400.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A null session means getOrAnswerTimeout has already answered.
        ReportSession reportSession = ReportSession.getOrAnswerTimeout(req, res, sessionID);
        if (reportSession == null) {
            return;
        }
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        List papers = ReportUtils.getPaperSettingListFromWorkBook(reportSession.getContextBook());
        boolean excel2003 = WebUtils.getHTTPRequestBoolParameter(req, "excel2003");
        AppExporter exporter;
        String extension;
        String contentType;
        // A null format matches none of these branches and ends in 400.
        if ("excel".equalsIgnoreCase(format)) {
            exporter = excelExporter(WebUtils.getHTTPRequestParameter(req, "extype"), papers, excel2003);
            extension = excel2003 ? ".xls" : ".xlsx";
            contentType = excel2003 ? "application/vnd.ms-excel"
                    : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if ("svg".equalsIgnoreCase(format)) {
            exporter = new SVGExporter();
            extension = ".svg";
            contentType = "image/svg+xml";
        } else if ("swf".equalsIgnoreCase(format)) {
            exporter = new SWFExporter();
            extension = ".swf";
            contentType = "application/x-shockwave-flash";
        } else if ("pdf".equalsIgnoreCase(format)) {
            // Without a registered PDF exporter this is null, and the request gets 400.
            exporter = StableFactory.getMarkedInstanceObjectFromClass("PDFExporter", AppExporter.class);
            extension = ".pdf";
            contentType = "application/pdf";
        } else if ("word".equalsIgnoreCase(format)) {
            exporter = new WordExporter();
            extension = ".docx";
            contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if ("image".equalsIgnoreCase(format)) {
            String extype = WebUtils.getHTTPRequestParameter(req, "extype");
            // An extype ImageIO has no writer for gives null and then 400. For "png", the name
            // ends in the writer's first suffix and the type is its first MIME type.
            ImageWriterSpi writer = ImageExporter.writerOf(extype);
            exporter = writer == null ? null : new ImageExporter(extype);
            extension = writer == null ? null : "." + writer.getFileSuffixes()[0];
            contentType = writer == null ? null : writer.getMIMETypes()[0];
        } else {
            exporter = null;
            extension = null;
            contentType = null;
        }
        // The exporter, extension and content type are null together, so checking the exporter is
        // enough.
        if (exporter == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Cannot export as " + format);
            return;
        }
        ResultWorkBook book = reportSession.getResultWorkBook();
        // the file is made whole before the answer begins, so a failure still gets an error status
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        long start = System.currentTimeMillis();
        // The whole file is held in memory before any byte is sent.
        exporter.export(file, book);
        // The recorded time covers the export only, not the sending.
        recordExport(exporter, book, System.currentTimeMillis() - start);
        res.setContentType(contentType);
        // fileName leaves no quotes and no non-ASCII characters, so the header holds one quoted
        // value.
        res.setHeader("Content-Disposition", "attachment; filename=\"" + fileName(reportSession.getBookPath()) + extension + "\"");
        // The buffer's size is the file's exact length.
        res.setContentLength(file.size());
        OutputStream out = res.getOutputStream();
        file.writeTo(out);
        out.flush();
    }

    /**
     * Records the export's time and the memory the registered estimation gives it (0 without one, or
     * for a book whose page-query report does not count its rows).
     */
    private static void recordExport(AppExporter exporter, ResultWorkBook book, long time) {
        EngineMemoryEstimation estimation = EnginePerformanceManager.getMemoryEstimation();
        long memory = 0L;
        try {
            // Memory stays 0 when no estimation is registered or the estimation does not support
            // the book.
            memory = estimation == null ? 0L : estimation.estimateMemory(exporter, book);
        } catch (UnsupportedOperationException e) {
            // a page-query report reads its rows a page at a time and has no row count
        }
        PerformanceManager.getRecorder().recordExportInfo(InfoFactory.getInstance().createExportInfo(time, memory));
    }

    /** The Excel exporter of an export type; null for an unknown type. */
    private static AppExporter excelExporter(String extype, List papers, boolean excel2003) {
        // No extype means "page".
        if (extype == null || "page".equalsIgnoreCase(extype)) {
            return excel2003 ? new PageExcelExporter(papers) : new PageExcel2007Exporter(papers);
        }
        if ("sheet".equalsIgnoreCase(extype)) {
            return excel2003 ? new PageToSheetExcelExporter(papers) : new PageToSheetExcel2007Exporter(papers);
        }
        if ("simple".equalsIgnoreCase(extype)) {
            // One exporter serves both .xls and .xlsx, told which by the flag.
            return new LargeDataPageExcelExporter(papers, excel2003);
        }
        return null;
    }

    /** The template's name without folder and extension, in ASCII for the header. */
    private static String fileName(String bookPath) {
        // Backslashes become slashes so that Windows-style paths lose their folders too:
        // "a\b\sales.cpt" gives "sales".
        String name = bookPath == null ? "report" : bookPath.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, and only past the first character: "sales.v2.cpt" gives
        // "sales.v2", and ".cpt" stays ".cpt".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Characters at or above 128, and quotes, become '_': "café" gives "caf_".
            sb.append(c < 128 && c != '"' ? c : '_');
        }
        // An empty name, as from a path ending in '/', becomes "report".
        return sb.length() == 0 ? "report" : sb.toString();
    }
}
