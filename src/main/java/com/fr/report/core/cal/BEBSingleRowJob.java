package com.fr.report.core.cal;

/**
 * Work done on each row of values that SE.execute4SimpleCal walks through.
 */
public interface BEBSingleRowJob {
    /**
     * Takes one row of values, one slot per template column. The array is reused for the next
     * row, so a job keeps a copy of what it needs.
     */
    void doJob(Object[] row) throws Exception;
}
