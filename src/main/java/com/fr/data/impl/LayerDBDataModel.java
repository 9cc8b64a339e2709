package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query read forward as they are asked for, for reports calculated in layers: only
 * a window of the rows read last is kept, so a large result is never held whole. Asking for a row
 * before the window runs the query again from its start. The row count is counted in the
 * database when it can be, else by reading to the end.
 */
public class LayerDBDataModel extends AbstractDBDataModel {

    /** Rows kept behind the furthest row read. */
    protected static final int WINDOW = 1000;

    /** The rows kept: row first + i is rows.get(i). */
    protected final List<Object[]> rows = new ArrayList<Object[]>();
    /**
     * Index of the row held in rows.get(0); it grows as old rows are dropped.
     */
    protected int first = 0;
    private boolean end = false;
    /**
     * -1 until known, either from the database count or from reaching the end.
     */
    private int count = -1;

    /**
     * @param database the connection the query runs through
     * @param sql      the query, its parameters already put in
     */
    public LayerDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    /** Reads forward to the row; false when the query has fewer rows. */
    public synchronized boolean hasRow(int row) throws TableDataException {
        return row >= 0 && fill(row);
    }

    public synchronized Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || !fill(rowIndex) || columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new TableDataException("No cell (" + rowIndex + ", " + columnIndex + ") in the query \"" + getSql() + "\"");
        }
        return rows.get(rowIndex - first)[columnIndex];
    }

    public synchronized int getRowCount() throws TableDataException {
        if (count < 0) {
            int n = shortcutGetRowCount();
            if (n >= 0) {
                count = n;
            } else {
                while (!end) {
                    // Each call reads at least one more row or reaches the end; trimming moves
                    // first, but first + rows.size() stays the next row to read.
                    fill(first + rows.size());
                }
            }
        }
        return count;
    }

    /** Reads forward until the row is read or the rows end; true when the row is kept. */
    private boolean fill(int row) throws TableDataException {
        if (row < first) {
            // A dropped row can be reached again only by reading from the start.
            restart();
        }
        while (first + rows.size() <= row && !end) {
            Object[] r = readNextRow();
            if (r == null) {
                end = true;
                // The end gives the exact count as a side effect, so getRowCount need not read
                // again.
                count = first + rows.size();
                break;
            }
            rows.add(r);
            // Trimming here, after each row, keeps at most 2 * WINDOW rows at any time.
            trim();
        }
        return row < first + rows.size();
    }

    /** Drops the oldest rows once twice the window is kept, down to the window. */
    protected void trim() {
        // Waiting until 2000 rows are kept and then dropping down to 1000 keeps the list shift
        // infrequent rather than after every row.
        if (rows.size() > 2 * WINDOW) {
            // A subclass may keep more than asked, never fewer.
            int drop = droppable(rows.size() - WINDOW);
            rows.subList(0, drop).clear();
            first += drop;
        }
    }

    /** How many of the oldest rows may be dropped, at most the number given. */
    protected int droppable(int wanted) {
        return wanted;
    }

    /** Runs the query again from its first row. */
    private void restart() throws TableDataException {
        closeResultSet();
        rows.clear();
        // count stays, since the rows of the query are the same when it is run again.
        first = 0;
        end = false;
        openResultSet();
    }

    public synchronized void release() throws Exception {
        super.release();
        rows.clear();
    }
}
