package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;

/**
 * Helpers of the exporters.
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * The clipped part of a page that an export lays out: the first part of the page.
     *
     * @param page a page
     * @return its first part
     * @throws IllegalArgumentException when the page has no part
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        // Only the first part is returned; any further parts of the page are ignored here.
        ClippedPageProvider[] parts = page.getPages();
        if (parts.length == 0) {
            throw new IllegalArgumentException("Page " + page.getCurrentPageNumber() + " has nothing on it");
        }
        return parts[0];
    }
}
