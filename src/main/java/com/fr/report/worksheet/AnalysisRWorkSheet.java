package com.fr.report.worksheet;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.core.cal.BEB;
import com.fr.report.core.cal.SE;

import java.util.HashMap;
import java.util.Map;

/**
 * The result sheet of an analysis calculation: its cells are the calculation's boxes, it keeps
 * the expansion grid (BEB by template cell) that folding in the page walks, and it recalculates
 * formulas that depend on a changed cell.
 */
public class AnalysisRWorkSheet extends CalculatableResWorkSheet {

    private BEB[][] beb2D;
    private final Map relationMap = new HashMap();

    public AnalysisRWorkSheet() {
    }

    /**
     * @param beb2D the expansion grid of the calculation, by template row and column
     */
    public AnalysisRWorkSheet(BEB[][] beb2D) {
        this.beb2D = beb2D;
    }

    /**
     * @return the expansion grid of the calculation, by template row and column
     */
    public BEB[][] getBe_beb_2D() {
        return beb2D;
    }

    protected Map getRelationMap() {
        return relationMap;
    }

    /**
     * @return the place of this sheet in its book (0 outside a book)
     */
    protected int getCurrentSheetIndex() {
        // getBook() is asked again on each pass. Sheets are matched by identity, not equals. With
        // no book, or with this sheet not in it, the result is 0, the same as for the first sheet.
        for (int i = 0; getBook() != null && i < getBook().getReportCount(); i++) {
            if (getBook().getReport(i) == this) {
                return i;
            }
        }
        return 0;
    }

    protected int getReportIndexBySheetName(String sheetName) {
        // The first sheet whose name matches wins; no match, or no book, gives -1.
        for (int i = 0; getBook() != null && i < getBook().getReportCount(); i++) {
            if (ComparatorUtils.equals(getBook().getReportName(i), sheetName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An analysis cell keeps no value from before a change (nothing is submitted from it).
     */
    protected void dealWithValue4Recal(CellElement cell) {
        // analysis results are not written back
    }

    /**
     * @return null: the calculation is released once the analysis sheet is made (ViewActor.release)
     */
    public SE getSE() {
        // Callers of getSE on this sheet get null and cannot reach the calculation through it.
        return null;
    }

    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }
}
