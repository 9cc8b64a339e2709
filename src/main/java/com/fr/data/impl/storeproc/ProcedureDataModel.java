package com.fr.data.impl.storeproc;

import com.fr.data.AbstractTableData;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * One result of a stored procedure's call, held in memory: a result set it returned, or the
 * values of its output parameters (one row, a column per parameter).
 */
public class ProcedureDataModel extends AbstractTableData {

    private final String name;
    private final String[] columnNames;
    private List<Object[]> rows;

    /**
     * @param name        the result's name (e.g. "Table1", or the name of the output parameters)
     * @param columnNames the column names
     * @param rows        the rows, each with a value per column
     */
    public ProcedureDataModel(String name, String[] columnNames, List<Object[]> rows) {
        this.name = name;
        this.columnNames = columnNames;
        // The list is copied, so the caller's list may change afterwards; the row arrays
        // themselves are shared.
        this.rows = new ArrayList<Object[]>(rows);
    }

    public String getName() {
        return name;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            throw new TableDataException("No column " + columnIndex + " in " + name);
        }
        return columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || rowIndex >= rows.size() || columnIndex < 0 || columnIndex >= columnNames.length) {
            throw new TableDataException("No cell (" + rowIndex + ", " + columnIndex + ") in " + name);
        }
        return rows.get(rowIndex)[columnIndex];
    }

    /**
     * Drops the rows.
     */
    public void release() {
        // Later reads see zero rows rather than failing.
        rows = new ArrayList<Object[]>();
    }
}
