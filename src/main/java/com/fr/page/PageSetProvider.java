package com.fr.page;

import java.awt.print.Printable;

/**
 * The pages of a calculated report, read by index.
 */
public interface PageSetProvider {

    /** The page at index (0-based), or null when there is none. */
    ReportPageProvider getPage(int index);

    /** Number of pages; may be a bound while pages are still being made. */
    int size();

    /** Whether {@link #size()} is final. */
    boolean isSizePredictable();

    /** Whether all pages are held, so they can be read again in any order. */
    boolean isPageCached();

    /** A page set that reads every page once in order, for an export. */
    PageSetProvider traverse4Export();

    /** A printable of the page at index, or null. */
    Printable getPrintable(int index);

    /** Lets go of the pages and whatever made them. */
    void release();
}
