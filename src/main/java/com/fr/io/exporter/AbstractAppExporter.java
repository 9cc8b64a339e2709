package com.fr.io.exporter;

import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * An exporter that draws pages: it can write a workbook (cut into pages first) or a page set that
 * is already cut.
 */
public abstract class AbstractAppExporter implements AppExporter {

    /**
     * Writes the pages of the page set to the stream.
     */
    public abstract void export(OutputStream out, PageSetProvider pageSet) throws Exception;
}
