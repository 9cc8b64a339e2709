package com.fr.page.cal;

import com.fr.report.block.Block;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.poly.PageRPolyReport;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * Calculates a poly sheet for the paged view: the calculated blocks, at their places, make a
 * poly result report with the template's page settings, headers and footers.
 */
public class PagePolyWorkSheetExecutor extends PolyWorkSheetExecutor {

    /**
     * @param sheet        the poly sheet template
     * @param parameterMap the parameters of the calculation
     */
    public PagePolyWorkSheetExecutor(PolyWorkSheet sheet, Map parameterMap) {
        super(sheet, parameterMap);
    }

    /** The calculated blocks, in template order, as a result report (blocks not made are left out). */
    public ResultReport result() {
        PageRPolyReport report = new PageRPolyReport();
        report.setReportSettings(tplReport.getReportSettings());
        // Copies every header and footer kind, indices 0 to 4.
        for (int type = 0; type < 5; type++) {
            report.setHeader(type, tplReport.getHeader(type));
            report.setFooter(type, tplReport.getFooter(type));
        }
        for (int i = 0; i < reslist.size(); i++) {
            // Blocks that were not made are skipped, so the result may hold fewer blocks than the
            // template.
            if (reslist.get(i) != null) {
                report.addBlock((Block) reslist.get(i));
            }
        }
        return report;
    }

    /** The paged view's actor. */
    public Actor getExeType() {
        // The "page" actor selects the paged view's behaviour during calculation.
        return ActorFactory.getActor("page");
    }

    protected PolyResultWorkSheet initResultWorksheet() {
        return new PolyResultWorkSheet();
    }

    protected ResultCellElement createDefaultCellElement(int col, int row) {
        // Cells the calculation has to make for empty places are page cell elements.
        return new DefaultPageCellElement(col, row);
    }
}
