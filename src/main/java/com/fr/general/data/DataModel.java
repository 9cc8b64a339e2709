package com.fr.general.data;

/**
 * The rows of one data set as a table: named columns, rows read by index. A model may hold an
 * open source (a database result), so its owner releases it when the report is done with it.
 */
public interface DataModel {

    /**
     * The model with no column and no row, given where a data set has nothing to answer; callers
     * compare against it by identity.
     */
    DataModel EMPTY_DATAMODEL = new EmptyDataModel();

    /**
     * @return the number of columns
     */
    int getColumnCount() throws TableDataException;

    /**
     * @param columnIndex the column, from 0
     * @return the column's name
     */
    String getColumnName(int columnIndex) throws TableDataException;

    /**
     * Whether the row exists; a model that reads its source forward can answer this without
     * counting every row.
     *
     * @param rowIndex the row, from 0
     */
    boolean hasRow(int rowIndex) throws TableDataException;

    /**
     * @return the number of rows
     */
    int getRowCount() throws TableDataException;

    /**
     * @param rowIndex    the row, from 0
     * @param columnIndex the column, from 0
     * @return the value of that cell of the table
     */
    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds (connection, cache files); the model is not read afterwards.
     */
    void release() throws Exception;

    /**
     * The model of {@link #EMPTY_DATAMODEL}: no column, no row; asking for a cell or column
     * name is an error.
     */
    final class EmptyDataModel implements DataModel {

        /**
         * Private, so EMPTY_DATAMODEL is the only instance and the identity comparison holds.
         */
        private EmptyDataModel() {
        }

        public int getColumnCount() {
            return 0;
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            // Throws for every index, since an empty model has no column 0.
            throw new TableDataException("No column " + columnIndex + " in an empty data model");
        }

        public boolean hasRow(int rowIndex) {
            // False for every index, including negative ones, so a loop that stops at the first
            // missing row ends at once.
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            throw new TableDataException("No row " + rowIndex + " in an empty data model");
        }

        /**
         * Holds nothing, so release does nothing. The shared instance may be released any number
         * of times and stays usable.
         */
        public void release() {
        }
    }
}
