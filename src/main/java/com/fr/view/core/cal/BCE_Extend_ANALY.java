package com.fr.view.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;

/**
 * A calculated analysis cell that a data column expanded: it keeps the data rows it stands for.
 */
public class BCE_Extend_ANALY extends BCE_ANALY implements BoxCE_Extend {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the rows are not serialized, so a deserialized cell's getRows returns null.
     */
    private transient int[] rows;

    /**
     * @param rows    the data rows
     * @param value   the value
     * @param be_from the box it was expanded from
     */
    public BCE_Extend_ANALY(int[] rows, Object value, BE be_from) {
        super(value, be_from);
        // The array is kept, not copied, so later changes by the caller show here.
        this.rows = rows;
    }

    public int[] getRows() {
        return rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    /** @return true: the cell stands for data rows */
    public boolean isExtend() {
        return true;
    }
}
