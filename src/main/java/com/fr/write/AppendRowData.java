package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * What adding rows (or columns) to a fill-in sheet did, for the page to redraw: the cell the
 * rows were added for, the first new cell to put the editor in, how many rows or columns went
 * in and in which direction (0 rows, top to bottom; 1 columns, left to right).
 */
public class AppendRowData {

    /**
     * A plain holder whose setters check nothing. The direction is not checked to be 0 or 1, and
     * the count is not checked to be positive.
     */
    private ColumnRow appendCell;
    /**
     * Null when no column of the new rows has an editor, so there is no cell to put one in.
     */
    private ColumnRow feCell;
    private int insertRowCount;
    private int director;

    /**
     * @return the cell the rows were added for
     */
    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    /**
     * @return the first new cell of the first column with an editor, or null
     */
    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }

    /**
     * @return the number of rows (or columns) that went in
     */
    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }

    /**
     * @return 0 when rows went in, 1 when columns did
     */
    public int getDirector() {
        return director;
    }

    public void setDirector(int director) {
        this.director = director;
    }
}
