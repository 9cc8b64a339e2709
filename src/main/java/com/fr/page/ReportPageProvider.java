package com.fr.page;

import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;

/**
 * One printed page of a report: the clipped parts on it, its paper and its number.
 */
public interface ReportPageProvider {

    /** The report this page was cut from. */
    ResultReport getSourceResultReport();

    /** Adds a clipped part to this page. */
    void addClippedPage(ClippedPageProvider page);

    /** The clipped parts on this page. */
    ClippedPageProvider[] getPages();

    /** The paper of this page. */
    PaperSettingProvider getPaperSetting();

    /** The page settings of the source report. */
    ReportSettingsProvider getReportSettings();

    /** Paper width in the page's orientation. */
    UNIT getPaperWidth();

    /** Paper height in the page's orientation. */
    UNIT getPaperHeight();

    /** Width of the page as the web view shows it, in pixels at the page's resolution. */
    int getWebPageWidth();

    /** Height of the page as the web view shows it, in pixels at the page's resolution. */
    int getWebPageHeight();

    /** 1-based number of this page. */
    int getCurrentPageNumber();

    /** Sets the 1-based number of this page. */
    void setCurrentPageNumber(int number);

    /** Number of pages of the whole output. */
    int getTotalPages();

    /** Sets the number of pages of the whole output. */
    void setTotalPages(int totalPages);

    /** The resolution (dots per inch) this page is drawn at. */
    int getResolution();

    /** A copy of this page drawn at another resolution. */
    ReportPageProvider deriveResolution(int resolution);
}
