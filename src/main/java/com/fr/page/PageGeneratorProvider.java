package com.fr.page;

/**
 * Cuts one calculated report into pages.
 */
public interface PageGeneratorProvider {

    /** The pages of the report, in page order. */
    ReportPageProvider[] getReportPages();
}
