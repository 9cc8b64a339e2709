package com.fr.report.report;

import com.fr.report.core.cal.FormulaRelation;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.write.DMLReport;

/**
 * A calculated sheet for filling in: it keeps which cells each formula depends on, so that an
 * edit recalculates the cells that follow it. Its records can be written to a database
 * (DMLReport).
 */
public interface WriteECReport extends ResultECReport, DMLReport {

    /**
     * @return the relations of the cell at a place (the cells it depends on and that depend on
     * it), or null
     */
    FormulaRelation getFormulaRelation(ColumnRow columnRow);

    /**
     * Resolves a range reference of a formula against the expanded sheet.
     *
     * @param range      the range
     * @param columnRow  the cell the formula is in (ranges relative to it follow it), or null
     * @return the value of the range
     */
    Object resolveColumnRowRange(ColumnRowRange range, ColumnRow columnRow);
}
