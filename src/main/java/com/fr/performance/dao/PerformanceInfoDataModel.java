package com.fr.performance.dao;

import com.fr.data.AbstractTableData;
import com.fr.general.data.TableDataException;

/**
 * Table data with a fixed, empty shape: it reports one column named test and zero rows, and hasRow
 * is false for every index. getValueAt returns 1 for any cell without reading the columnNames
 * array, and release does nothing.
 */
public class PerformanceInfoDataModel extends AbstractTableData {
    
    private String[] columnNames = {"reportName", "calculateTime", "memory"};
    
    
    @Override
    public int getColumnCount() throws TableDataException {
        return 1;
    }
    
    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return "test";
    }
    
    @Override
    public boolean hasRow(int row) throws TableDataException {
        return false;
    }
    
    @Override
    public int getRowCount() throws TableDataException {
        return 0;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        return 1;
    }
    
    @Override
    public void release() throws Exception {
    
    }
}
