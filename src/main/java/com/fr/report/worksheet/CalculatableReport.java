package com.fr.report.worksheet;

import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

/**
 * A result sheet that keeps which cells each formula depends on, so that an edited cell
 * recalculates the cells that follow it.
 */
public interface CalculatableReport extends ResultECReport {

    /**
     * @return the relations of the cell at a place, or null
     */
    FormulaRelation getFormulaRelation(ColumnRow columnRow);
}
