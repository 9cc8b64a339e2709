package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Some rows of another data model, seen as a model of their own (row i is the i-th row given).
 * Put on a calculator under RowsDataModel.class, it tells the data set functions which rows of
 * the wrapped model to start from.
 */
public class RowsDataModel implements DataModel {
    private final DataModel dataModel;
    private final int[] rows;

    public RowsDataModel(DataModel dataModel, int[] rows) {
        this.dataModel = dataModel;
        // The array is kept as given, not copied; null becomes no rows.
        this.rows = rows == null ? new int[0] : rows;
    }

    /**
     * The wrapped model.
     */
    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * The rows of the wrapped model that this model shows.
     */
    public int[] getRows() {
        return rows;
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < rows.length;
    }

    public int getRowCount() throws TableDataException {
        return rows.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            throw new TableDataException("No row " + rowIndex + " among " + rows.length + " rows");
        }
        // Maps to the wrapped row; the wrapped model checks the column.
        return dataModel.getValueAt(rows[rowIndex], columnIndex);
    }

    /**
     * The wrapped model belongs to whoever made it, so nothing is released here.
     */
    public void release() throws Exception {
    }
}
