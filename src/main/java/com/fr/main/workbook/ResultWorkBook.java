package com.fr.main.workbook;

import com.fr.io.attr.ReportExportAttr;
import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;

import java.util.List;

/**
 * A calculated workbook: result sheets, cut into pages for viewing, printing and export.
 */
public interface ResultWorkBook extends FineBook {

    /**
     * @param index the place of a sheet
     * @return the result sheet at that place
     */
    ResultReport getResultReport(int index);

    /**
     * @return the export attributes of the template, or null
     */
    ReportExportAttr getReportExportAttr();

    /**
     * Cuts all the sheets into pages, one after the other.
     *
     * @param paperSettingList the paper of each sheet by sheet index (PaperSettingProvider), as
     *                         ReportUtils.getPaperSettingListFromWorkBook gives it; null or a null
     *                         entry takes the sheet's own
     * @return the pages, sheet by sheet
     */
    PageSetChainProvider generateReportPageSet(List paperSettingList);
}
