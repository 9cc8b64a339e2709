package com.fr.write;

import com.fr.data.Verifier;
import com.fr.stable.ColumnRow;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

/**
 * A calculated fill-in sheet as the fill-in page works on it: a cell edited and the cells that
 * depend on it recalculated, rows added and deleted, the template's checks run and its submit
 * settings read.
 */
public interface WBProvider {

    /**
     * @return the fill-in settings of the sheet's template, or null
     */
    ReportWriteAttrProvider getReportWriteAttr();

    /**
     * Runs the template's verifiers over the sheet.
     *
     * @return the outcome of each check
     */
    Verifier[] checkVerifiers();

    /**
     * Gives a cell a new value (a Formula, or a plain value) and recalculates the cells that
     * depend on it.
     *
     * @param columnRow  the cell
     * @param value      the new value
     * @param parameters the parameters to calculate with
     * @return the cells whose value changed (RelationElem), null when nothing was recalculated
     * @throws Exception when a formula cannot be calculated
     */
    List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameters) throws Exception;

    /**
     * Adds rows (or columns) by the record that the add button in a cell is for.
     *
     * @param columnRow    the cell of the add button
     * @param increase     true to put the new records before that record, false after it
     * @param addNum       the number of records
     * @param isLastAppend true to leave the tidying up after adding to the caller
     * @return what was added, null when nothing was
     * @throws WriteException when the cell does not exist or does not expand
     */
    AppendRowData appendData(ColumnRow columnRow, boolean increase, int addNum, boolean isLastAppend) throws WriteException;

    /**
     * Deletes the record of a cell (its rows are marked deleted and hidden).
     *
     * @param columnRow the cell
     * @return the area of the sheet to draw again
     * @throws WriteException when the cell does not exist
     */
    Rectangle deleteData(ColumnRow columnRow) throws WriteException;
}
