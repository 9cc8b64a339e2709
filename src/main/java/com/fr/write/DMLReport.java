package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * A calculated fill-in sheet whose records can be written to a database: it runs a
 * {@link DBWriteAction} once for each record.
 */
public interface DMLReport {

    /**
     * Runs the action once for each expanded cell of the base cell, with that cell as the current
     * cell of the calculator, so that the other cells resolve to those of the same record.
     *
     * @param otherCRs      the cells of the record (the base cell among them)
     * @param baseCR        the cell that decides the records, may be null (the cell among
     *                      otherCRs with the most expanded cells decides)
     * @param calculator    the calculator of the submit
     * @param action        the action
     * @param sequenceIndex the number of records written before
     * @return the number of records
     * @throws Exception when the action fails
     */
    int setCurrentColumnRow(ColumnRow[] otherCRs, ColumnRow baseCR, Calculator calculator,
                            DBWriteAction action, int sequenceIndex) throws Exception;
}
