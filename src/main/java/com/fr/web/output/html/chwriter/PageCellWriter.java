package com.fr.web.output.html.chwriter;

import com.fr.page.PageCell;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a paged report page: each td carries the cell's place in the report and
 * the report's index ("id" like "A1-0") for the page's scripts.
 */
public class PageCellWriter extends CellHtmlWriter {

    /**
     * @param repo           the request's page data
     * @param reportIndex    the report's index
     * @param reportSettings the report's page settings, may be null
     */
    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    protected void decorate(Tag td, PageCell pageCell) {
        td.attr("id", ColumnRow.valueOf(pageCell.getCell().getColumn(), pageCell.getCell().getRow()) + "-" + reportIndex);
    }
}
