package com.fr.page;

import java.awt.print.Printable;
import java.util.HashMap;
import java.util.Map;

/**
 * The pages of one report kept as they are read from its page set, so a page asked for again
 * (a web view going back) is not made again.
 */
public class SingleReportCache implements PageSetProvider {

    private final PageSetProvider source;
    private final Map<Integer, ReportPageProvider> pages = new HashMap<Integer, ReportPageProvider>();

    /** @param source the report's page set */
    public SingleReportCache(PageSetProvider source) {
        this.source = source;
    }

    /**
     * Synchronized, so two threads asking for the same index do not both make the page.
     */
    public synchronized ReportPageProvider getPage(int index) {
        ReportPageProvider page = pages.get(Integer.valueOf(index));
        if (page == null) {
            page = source.getPage(index);
            // A null page is not kept and is asked of the source again next time.
            if (page != null) {
                pages.put(Integer.valueOf(index), page);
            }
        }
        return page;
    }

    public int size() {
        return source.size();
    }

    public boolean isSizePredictable() {
        return source.isSizePredictable();
    }

    /** Pages read once are kept. */
    public boolean isPageCached() {
        return true;
    }

    /**
     * Export reads the source directly, without this cache.
     */
    public PageSetProvider traverse4Export() {
        return source.traverse4Export();
    }

    public Printable getPrintable(int index) {
        ReportPageProvider page = getPage(index);
        // Goes through the cache, so printing a page already viewed does not make it again.
        return page == null ? null : new SinglePagePrintable(page);
    }

    public synchronized void release() {
        // Kept pages are dropped before the source is released.
        pages.clear();
        source.release();
    }
}
