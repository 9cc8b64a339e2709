package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One step of a location in a cell reference: which expanded copy of a parent cell to look under,
 * as in A1[B1:2] (the 2nd copy of B1), A1[B1:+1] (the next one) or A1[B1:-1] (the previous one).
 */
public class LocationDim {

    /** The index is absolute; 0 means the current copy. */
    public static final int ABSOLUTE = 0;
    /** The index is added to the current copy's. */
    public static final int PLUS = 1;
    /** The index is taken from the current copy's. */
    public static final int MINUS = 2;

    private final ColumnRow columnrow;
    private final int op;
    private final int index;

    /**
     * The op is not checked. Any value other than PLUS or MINUS prints with no sign.
     */
    public LocationDim(ColumnRow columnrow, int op, int index) {
        this.columnrow = columnrow;
        this.op = op;
        this.index = index;
    }

    public ColumnRow getColumnrow() {
        return columnrow;
    }

    public int getOp() {
        return op;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        // The index is stored without its sign. MINUS with index 1 prints "B1:-1", and ABSOLUTE
        // with 2 prints "B1:2".
        String sign = op == PLUS ? "+" : op == MINUS ? "-" : "";
        return columnrow + ":" + sign + index;
    }
}
