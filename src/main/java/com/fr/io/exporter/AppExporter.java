package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;

import java.io.OutputStream;

/**
 * Writes a calculated workbook to a stream in one output format.
 */
public interface AppExporter {

    /**
     * Writes the workbook to the stream. The caller keeps the stream open or closes it.
     */
    void export(OutputStream out, ResultWorkBook book) throws Exception;
}
