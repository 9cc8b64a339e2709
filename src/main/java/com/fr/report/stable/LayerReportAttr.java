package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a sheet is calculated in layers (page by page, as the rows come): whether each page reads
 * its rows with its own paging query, and how many records a page holds.
 */
public class LayerReportAttr implements XMLable, Cloneable {

    /** Records per page when none is given. */
    public static final int DEFAULT_COUNT_PER_PAGE = 30;

    private boolean pageQuery;
    private int countPerPage = DEFAULT_COUNT_PER_PAGE;

    public boolean isPageQuery() {
        return pageQuery;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setCountPerPage(int countPerPage) {
        // A count of zero or below falls back to 30, so a page always holds at least one record.
        // Example: -5 gives 30.
        this.countPerPage = countPerPage > 0 ? countPerPage : DEFAULT_COUNT_PER_PAGE;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes give false and 30. The count goes through setCountPerPage, so a
            // stored 0 also reads as 30.
            pageQuery = reader.getAttrAsBoolean("isPageQuery", false);
            setCountPerPage(reader.getAttrAsInt("countPerPage", DEFAULT_COUNT_PER_PAGE));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LayerReportAttr").attr("isPageQuery", pageQuery).attr("countPerPage", countPerPage).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Both fields are primitives, so the shallow copy is independent.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof LayerReportAttr && pageQuery == ((LayerReportAttr) o).pageQuery
                && countPerPage == ((LayerReportAttr) o).countPerPage;
    }

    public int hashCode() {
        return countPerPage * 2 + (pageQuery ? 1 : 0);
    }
}
