package com.fr.page.pageset;

import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import java.awt.print.Printable;

/**
 * The page sets of a workbook's reports read as one: page i is found in the first set whose pages
 * reach it. A null set (a report with no pages) counts as empty.
 */
public class PageSetChain implements PageSetChainProvider {

    private final PageSetProvider[] pageSets;

    /**
     * @param pageSets the page sets of the reports, in report order
     */
    public PageSetChain(PageSetProvider[] pageSets) {
        // A null array becomes a chain with no sets.
        this.pageSets = pageSets == null ? new PageSetProvider[0] : pageSets;
    }

    public PageSetProvider getPageSet(int reportIndex) {
        // An index outside 0..count-1 throws ArrayIndexOutOfBoundsException, and a null entry
        // comes back as null.
        return pageSets[reportIndex];
    }

    public int getPageSetCount() {
        return pageSets.length;
    }

    public ReportPageProvider getPage(int index) {
        if (index < 0) {
            return null;
        }
        int[] at = locate(index);
        return at == null ? null : pageSets[at[0]].getPage(at[1]);
    }

    /** @return {the set, the page in it} of a page number counted over the sets, null past the end */
    private int[] locate(int index) {
        // With sizes 3, null and 2, index 4 skips set 0 (rest 1) and the null set, then gives {2,
        // 1}.
        int rest = index;
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] == null) {
                continue;
            }
            int size = pageSets[i].size();
            if (rest < size) {
                return new int[]{i, rest};
            }
            rest -= size;
        }
        return null;
    }

    /** The sum of the sizes; Integer.MAX_VALUE as soon as one set does not know its size yet. */
    public int size() {
        // The sum is a long so many int sizes cannot wrap before the cap below.
        long total = 0;
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] == null) {
                continue;
            }
            // One set of unknown size makes the whole chain unbounded, shown as Integer.MAX_VALUE.
            if (!pageSets[i].isSizePredictable()) {
                return Integer.MAX_VALUE;
            }
            total += pageSets[i].size();
        }
        return (int) Math.min(total, Integer.MAX_VALUE);
    }

    public boolean isSizePredictable() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null && !pageSets[i].isSizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isPageCached() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null && !pageSets[i].isPageCached()) {
                return false;
            }
        }
        return true;
    }

    /** A chain of the export page sets of every report. */
    public PageSetProvider traverse4Export() {
        PageSetProvider[] sets = new PageSetProvider[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            // A null set stays null at the same place, so report indices line up with this chain.
            sets[i] = pageSets[i] == null ? null : pageSets[i].traverse4Export();
        }
        return new PageSetChain(sets);
    }

    public Printable getPrintable(int index) {
        int[] at = locate(index);
        return at == null ? null : pageSets[at[0]].getPrintable(at[1]);
    }

    /**
     * Only the sets are released; the array keeps its entries.
     */
    public void release() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i] != null) {
                pageSets[i].release();
            }
        }
    }
}
