package com.fr.web.core.reportcase;

/**
 * The fill-in page that shows a sheet page by page, its editors appearing when their cell is
 * clicked.
 */
public class WebWriteByPageReportCase extends WebReportCase {

    public WebWriteByPageReportCase() {
        // False: editors appear when their cell is clicked, not from the start.
        super(false);
    }
}
