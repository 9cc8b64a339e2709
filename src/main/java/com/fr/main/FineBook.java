package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;
import com.fr.stable.fun.ReportFitAttrProvider;

/**
 * A workbook: named sheets in order, and the named data sets they calculate against.
 */
public interface FineBook extends TableDataSource {

    /**
     * @return the number of sheets
     */
    int getReportCount();

    /**
     * @param index the place of a sheet (0-based)
     * @return the sheet at that place, or null when out of range
     */
    Report getReport(int index);

    /**
     * @param index the place of a sheet (0-based)
     * @return the name of the sheet at that place, or null when out of range
     */
    String getReportName(int index);

    /**
     * @return how the book's pages fit the browser window, or null for the server's default
     */
    ReportFitAttrProvider getFitAttr();
}
