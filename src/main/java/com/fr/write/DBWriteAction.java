package com.fr.write;

import com.fr.script.Calculator;

/**
 * What a submit does for each record of a fill-in sheet. The sheet (a {@link DMLReport}) walks
 * the expanded cells of the record's base cell, makes each the current cell of the calculator
 * and runs the action once for it.
 */
public interface DBWriteAction {

    /**
     * Writes one record.
     *
     * @param i             the index of the record among those of the base cell
     * @param calculator    the calculator, its current cell the record's base cell
     * @param sequenceIndex the number of records written before this group, so that
     *                      sequenceIndex + i counts the records of the whole submit
     * @throws Exception when the record cannot be written
     */
    void run(int i, Calculator calculator, int sequenceIndex) throws Exception;

    /**
     * Whether the action needs the state of each record: when true the sheet gives the
     * parameter $RECORD_ISDELETED and, for each cell of the record, $&lt;cell&gt;_state
     * (0 unchanged, 1 inserted, 2 modified, 3 deleted) for the run.
     *
     * @return whether the record states are needed
     */
    boolean isDynamic();
}
