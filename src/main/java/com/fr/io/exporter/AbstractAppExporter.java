package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.core.ReportUtils;

import java.io.OutputStream;

/**
 * An exporter that draws pages: it can write a workbook (cut into pages first) or a page set that
 * is already cut.
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * Cuts the workbook into pages by its paper settings and writes them to the stream.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Pages are cut by the book's own paper settings. The page set is released only once
        // export has returned.
        PageSetProvider ps = book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book)).traverse4Export();
        export(out, ps);
        ps.release();
    }

    /**
     * Writes the pages of the page set to the stream.
     */
    public abstract void export(OutputStream out, PageSetProvider pageSet) throws Exception;
}
