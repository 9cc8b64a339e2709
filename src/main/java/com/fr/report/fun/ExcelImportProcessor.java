package com.fr.report.fun;

/**
 * A plug-in that takes part when an Excel file is imported into a fill-in report, named in
 * report.xml by the tag ExcelImportProcessor; the report engine keeps the one read last.
 */
public interface ExcelImportProcessor {
}
