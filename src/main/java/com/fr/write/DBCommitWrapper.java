package com.fr.write;

import com.fr.base.Formula;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs the statements of a built-in submit: one record for each expanded copy of the record's
 * cells, each column's value evaluated in the record.
 */
public final class DBCommitWrapper {

    /** Parameter name under which the sheet says whether a record was deleted on the page. */
    private static final String DELETED_PARAMETER = "$RECORD_ISDELETED";

    private DBCommitWrapper() {
    }

    /**
     * Writes the records of the sheet (the calculator's attribute DMLReport.class) over the
     * connection. The connection's auto-commit is turned off, so that the records of the submit
     * are committed, or rolled back, together by whoever gave the connection. With no sheet, or
     * no column taken from a cell, one record is written from the formulas and constants.
     *
     * @param calculator the calculator of the submit
     * @param dbMan      the database and statement settings
     * @param conn       the connection
     * @return the number of records
     * @throws Exception when a record cannot be written
     */
    public static int commit2db(Calculator calculator, DBManipulation dbMan, Connection conn) throws Exception {
        DMLConfig dml = dbMan.getDmlConfig();
        // With no column settings nothing is written and 0 is returned. This check comes before
        // the connection check, so a null connection is accepted here.
        if (dml == null || dml.getColumnConfigCount() == 0) {
            return 0;
        }
        if (conn == null) {
            throw new WriteException("No database connection to submit to: " + dbMan.getDBName());
        }
        // Auto-commit is only turned off, never back on; the connection's owner commits or rolls
        // back and restores the setting.
        if (conn.getAutoCommit()) {
            conn.setAutoCommit(false);
        }
        ColumnRow[] crs = dml.getColumnRows();
        RecordAction action = new RecordAction(dml, conn);
        DMLReport report = (DMLReport) calculator.getAttribute(DMLReport.class);
        // the sheet tells insert settings from others by this attribute
        calculator.setAttribute(DMLConfig.class, dml);
        try {
            // With no sheet, or with every column a formula or constant, exactly one record is
            // written and 1 is returned.
            if (report == null || !hasCell(crs)) {
                action.run(0, calculator, 0);
                return 1;
            }
            // no base cell: the records are all the expanded copies of the columns' cells
            return report.setCurrentColumnRow(crs, null, calculator, action, 0);
        } finally {
            calculator.removeAttribute(DMLConfig.class);
        }
    }

    /**
     * True when at least one column takes its value from a cell; null entries are columns whose
     * value is a formula or constant.
     */
    private static boolean hasCell(ColumnRow[] crs) {
        for (ColumnRow cr : crs) {
            if (cr != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one record: evaluates the columns in the record and hands them to the statement
     * settings. It asks for the record states, so that deleted records and unchanged cells are
     * known.
     */
    private static final class RecordAction implements DBWriteAction {

        private final DMLConfig dml;
        private final Connection conn;

        RecordAction(DMLConfig dml, Connection conn) {
            this.dml = dml;
            this.conn = conn;
        }

        /**
         * Dynamic, so the sheet evaluates each record with its cell states, and "$" + state names
         * resolve in run.
         */
        public boolean isDynamic() {
            return true;
        }

        public void run(int i, Calculator calculator, int sequenceIndex) throws Exception {
            int n = dml.getColumnConfigCount();
            Object[] values = new Object[n];
            boolean[] modified = new boolean[n];
            for (int j = 0; j < n; j++) {
                ColumnConfig cc = dml.getColumnConfig(j);
                Object v = cc.getColumnValue();
                values[j] = evaluate(calculator, v, cc);
                // A column counts as modified unless its cell's state says otherwise; formulas and
                // constants always count as modified.
                modified[j] = true;
                if (v instanceof ColumnRow) {
                    Object state = calculator.resolveVariable("$" + ((ColumnRow) v).stateDescription());
                    if (state instanceof Number) {
                        // A state of 0 marks the cell as unchanged, and any other number as
                        // changed. A state that is not a number leaves the column modified.
                        modified[j] = ((Number) state).intValue() != 0;
                    }
                }
            }
            // The record counts as deleted only when the parameter resolves to Boolean.TRUE; null
            // or any other value means not deleted.
            boolean deleted = Boolean.TRUE.equals(calculator.resolveVariable(DELETED_PARAMETER));
            try {
                dml.execute(conn, values, modified, deleted);
            } catch (SQLException e) {
                // The record number is 1-based across the submit, e.g. sequenceIndex 10 and i 2
                // give "Record 13".
                throw new WriteException("Record " + (sequenceIndex + i + 1) + " of " + dml.getTable() + ": " + e.getMessage(), e);
            }
        }

        /**
         * Constants are returned as stored, apart from the unwrapping and conversions below.
         */
        private static Object evaluate(Calculator calculator, Object v, ColumnConfig cc) throws WriteException {
            Object result = v;
            try {
                if (v instanceof ColumnRow) {
                    result = calculator.evalValue(v.toString());
                } else if (v instanceof Formula) {
                    result = calculator.evalValue(((Formula) v).getContent());
                }
            } catch (UtilEvalError e) {
                throw new WriteException("Cannot evaluate the value of column " + cc.getColumnName() + ": " + e.getMessage(), e);
            }
            // A one-element array is unwrapped, e.g. [5] becomes 5; longer arrays are written as
            // text.
            if (result instanceof FArray && ((FArray) result).length() == 1) {
                result = ((FArray) result).elementAt(0);
            }
            // Primitive.NULL becomes a Java null, so the column is written as SQL NULL rather than
            // as its text.
            if (result == Primitive.NULL) {
                return null;
            }
            if (result instanceof Primitive || result instanceof FArray) {
                return result.toString();
            }
            return result;
        }
    }
}
