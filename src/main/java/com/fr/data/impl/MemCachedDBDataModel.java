package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, all read into memory when the model is first read; the database
 * connection is closed as soon as the last row is in.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {

    private List<Object[]> rows;

    /**
     * @param database the connection the query runs through
     * @param sql      the query
     */
    public MemCachedDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    /**
     * Reads the whole query once, on first use; the lock stops two threads from reading the result
     * set at once.
     */
    private synchronized List<Object[]> rows() throws TableDataException {
        if (rows == null) {
            List<Object[]> list = new ArrayList<Object[]>();
            for (Object[] row = readNextRow(); row != null; row = readNextRow()) {
                list.add(row);
            }
            rows = list;
        }
        return rows;
    }

    public int getRowCount() throws TableDataException {
        return rows().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        List<Object[]> list = rows();
        // Any row outside the rows read, or any column outside the model, throws.
        if (rowIndex < 0 || rowIndex >= list.size() || columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new TableDataException("No cell (" + rowIndex + ", " + columnIndex + ") in the query \"" + getSql() + "\"");
        }
        return list.get(rowIndex)[columnIndex];
    }

    /**
     * Closes the query and drops the rows.
     */
    public synchronized void release() throws Exception {
        super.release();
        // An empty list rather than null, so after release the model shows no rows and does not
        // query again.
        rows = new ArrayList<Object[]>();
    }
}
