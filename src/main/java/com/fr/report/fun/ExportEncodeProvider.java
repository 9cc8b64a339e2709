package com.fr.report.fun;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * A plug-in that chooses the charset of CSV exports. It is named in extra.xml (tag "CsvExportEncode",
 * attributes "class" and "csvcharset") and given back by
 * ExtraReportClassManager.getCsvExportEncodeProvider().
 */
public interface ExportEncodeProvider {

    /**
     * @param outputStream the stream the CSV goes to
     * @return a writer on that stream in the charset this provider chooses
     */
    OutputStreamWriter getCsvOutputStreamWriter(OutputStream outputStream);

    /**
     * Gives the provider the charset named in extra.xml.
     *
     * @param reportEncoding the charset name, empty when none is named
     */
    void setCsvCharSet(String reportEncoding);
}
