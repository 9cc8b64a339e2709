package com.fr.stable.fun;

/**
 * The setting that makes a report fit the browser window.
 */
public interface ReportFitAttrProvider {

    /**
     * Whether the report is shrunk or stretched to the width of the browser window.
     *
     * @return true to fit the report in the browser
     */
    boolean fitInBrowser();
}
