/*
 * A write cell that also carries the row indexes it was extended over, and reports itself as
 * extended where BCE_WRITE reports that it is not.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;

public class BCE_Extend_WRITE extends BCE_WRITE implements BoxCE_Extend {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it comes back null after deserialization.
     */
    transient int[] rows;

    public BCE_Extend_WRITE(int[] rows, Object value, BE be) {
        super(value, be);

        this.rows = rows;
    }

    @Override
    public int[] getRows() {
        return rows;
    }

    public void setRows(int[] rows) {
        this.rows = rows;
    }

    @Override
    public boolean isExtend() {
        return true;
    }

}
