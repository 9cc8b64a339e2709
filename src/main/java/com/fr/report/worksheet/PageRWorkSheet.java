package com.fr.report.worksheet;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.report.PageECReport;

/**
 * The result sheet of a page (view) calculation.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {

    public PageRWorkSheet() {
        super();
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return PageCellCaseCreator.getInstance();
    }

    /**
     * @return a copy of the sheet with everything but its cells (an empty cell store)
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        CellCase cells = block.getCellCase();
        // The empty store is in place only while clone runs, so the copy gets it. finally puts the
        // cells back even when clone throws.
        block.setCellCase(new DefaultCellCase());
        try {
            return (PageRWorkSheet) clone();
        } finally {
            block.setCellCase(cells);
        }
    }
}
