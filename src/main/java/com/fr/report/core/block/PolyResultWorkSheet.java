package com.fr.report.core.block;

import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * A calculated poly sheet shown as one grid of cells ("pure page" view): the row and column
 * edges of all its blocks make the grid, each element case block puts its cells on it and each
 * chart block becomes a float element.
 */
public class PolyResultWorkSheet extends PageRWorkSheet {

    /** An empty grid. */
    public PolyResultWorkSheet() {
        super();
    }

    /**
     * Takes the page settings, headers and footers and the result book of the poly report.
     *
     * @param report the calculated poly report
     */
    public void copyReportAttr(AbstractResPolyReport report) {
        setReportSettings(report.getReportSettings());
        // There are five header and footer types, 0 to 4, and each is copied.
        for (int type = 0; type < 5; type++) {
            setHeader(type, report.getHeader(type));
            setFooter(type, report.getFooter(type));
        }
        // The result book is taken as well, so this sheet belongs to the same book as the poly
        // report.
        setResultWorkBook(report.getResultWorkBook());
    }
}
