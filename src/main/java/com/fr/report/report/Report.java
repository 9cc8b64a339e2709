package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A sheet of a workbook: a template sheet, or a calculated (result) sheet. It knows the book it
 * belongs to, its page settings and headers and footers, and the element cases it is made of.
 */
public interface Report extends XMLable, FCloneable {

    /**
     * @return the book the sheet belongs to, or null before it is put in one
     */
    FineBook getBook();

    /**
     * @param book the book the sheet belongs to
     */
    void setBook(FineBook book);

    /**
     * @return the page settings (paper, margins, header and footer heights), or null
     */
    ReportSettingsProvider getReportSettings();

    /**
     * @param reportSettings the page settings
     */
    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * @param type which pages the header is for (0 default, then first, last, odd, even)
     * @return the header of those pages, or null
     */
    ReportHFProvider getHeader(int type);

    /**
     * @param type which pages the footer is for (0 default, then first, last, odd, even)
     * @return the footer of those pages, or null
     */
    ReportHFProvider getFooter(int type);

    /**
     * @return the element cases the sheet is made of
     */
    Iterator iteratorOfElementCase();

    /**
     * @return true for a sheet that is one element case (not a sheet of blocks)
     */
    boolean isElementCaseReport();
}
