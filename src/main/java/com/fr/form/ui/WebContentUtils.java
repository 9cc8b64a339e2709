package com.fr.form.ui;

import com.fr.stable.web.Repository;

/**
 * Names of the page's objects for the scripts that widgets put into the page.
 */
public final class WebContentUtils {

    /** The script variable that holds the content panel of the report page (page.html). */
    public static final String CONTENT_PANE = "contentPane";

    /**
     * Only static members, so there are no instances.
     */
    private WebContentUtils() {
    }

    /**
     * The script expression of the content panel that shows the report of a request's page:
     * the widgets' scripts call its methods (gotoPage, appendReportRow, exportReportToPDF ...).
     *
     * @param repo the request's page data
     * @return the expression
     */
    public static String getContentPanel(Repository repo) {
        // The expression does not depend on the request. Every page uses the same variable.
        return CONTENT_PANE;
    }
}
