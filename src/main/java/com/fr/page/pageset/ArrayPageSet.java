package com.fr.page.pageset;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import java.awt.print.Printable;

/**
 * A page set over pages that are all made already. The pages are numbered 1..n and told the
 * total when the set is made, so each page knows its place.
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;
    private final boolean renumbered;

    /**
     * @param pages the pages in order
     * @param keepNumbers true keeps the page numbers the pages carry; false numbers them 1..n in
     *                    this set and sets the total to n
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean keepNumbers) {
        // A null array becomes an empty set, so size() is 0 and getPage() returns null.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        this.renumbered = !keepNumbers;
        // The given array and page objects are kept as they are, so renumbering writes into the
        // caller's pages.
        if (renumbered) {
            for (int i = 0; i < this.pages.length; i++) {
                this.pages[i].setCurrentPageNumber(i + 1);
                this.pages[i].setTotalPages(this.pages.length);
            }
        }
    }

    public ReportPageProvider getPage(int index) {
        // An index outside 0..size-1 gives null instead of throwing.
        if (index < 0 || index >= pages.length) {
            return null;
        }
        return pages[index];
    }

    public int size() {
        return pages.length;
    }

    /** All pages are made, so the size is final. */
    public boolean isSizePredictable() {
        return true;
    }

    /** All pages are held. */
    public boolean isPageCached() {
        return true;
    }

    /** The pages are held, so the set itself can be walked for an export. */
    public PageSetProvider traverse4Export() {
        return this;
    }

    /** The page at index for a printer job, null when there is none. */
    public Printable getPrintable(int index) {
        ReportPageProvider page = getPage(index);
        return page == null ? null : new com.fr.page.SinglePagePrintable(page);
    }

    /** Drops the pages. */
    public void release() {
        // After this, size() is 0 and every getPage() is null. The numbers already written into
        // the pages stay.
        pages = new ReportPageProvider[0];
    }
}
