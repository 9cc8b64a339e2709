package com.fr.page;

/**
 * The pages of a whole workbook: the page sets of its reports one after the other.
 */
public interface PageSetChainProvider extends PageSetProvider {

    /** The page set of the report at index. */
    PageSetProvider getPageSet(int reportIndex);

    /** Number of reports in the chain. */
    int getPageSetCount();
}
