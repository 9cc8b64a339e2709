package com.fr.report.report;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;

import java.util.Map;

/**
 * A calculated sheet: it cuts into pages and recalculates its formulas.
 */
public interface ResultReport extends Report {

    /**
     * Cuts the sheet into pages.
     *
     * @param paperSetting the paper to cut for; null takes the sheet's own
     * @return the pages
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    /**
     * Evaluates the formulas of the sheet again.
     *
     * @param report       the sheet whose cells the formulas refer to
     * @param parameterMap the parameters the formulas see
     */
    void recalculate(Report report, Map parameterMap);
}
