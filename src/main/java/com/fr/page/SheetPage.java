package com.fr.page;

import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;

/**
 * A whole result sheet as one page, not cut by paper: the view of a form and of a sheet shown
 * without paging. Its web size is the size of its cells.
 */
public class SheetPage extends ReportPage {

    /**
     * @param report a result report made of one element case
     */
    public SheetPage(ResultReport report) {
        super(report, 1, 1, DEFAULT_RESOLUTION);
        // The report must also be a result element case, else this cast throws.
        ResultElementCase ec = (ResultElementCase) report;
        // A single part covering every row and column, with no paper, at grid place 0, 0.
        addClippedPage(new ClippedECPage(report, ec, 1, null,
                new FT[]{new FT(0, ec.getRowCount())}, new FT[]{new FT(0, ec.getColumnCount())}, 0, 0));
    }

    /** The width of the cells, in pixels at the page's resolution. */
    @Override
    public int getWebPageWidth() {
        // Taken from the cells, not from the paper, unlike a paged report page.
        return getContentSize()[0].toPixI(getResolution());
    }

    /** The height of the cells, in pixels at the page's resolution. */
    @Override
    public int getWebPageHeight() {
        return getContentSize()[1].toPixI(getResolution());
    }
}
