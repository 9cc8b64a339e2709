/*
 * Holds the grid position and span of one result cell packed into two primitive fields, together
 * with the BE it came from, its 1-based result index and the BEs hanging off it on the left. The
 * position getters and setters encode and decode bit fields, while getLeftPE, getUpPE,
 * getColumnRowFrom and getBoxValueFormula read through be_from.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 保存结果格子的坐标
 */
public class BC implements FCloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * colRowSpan keeps the column span in the low 11 bits (0 to 2047) and the row span above them;
     * for row span 2 and column span 4 it holds 2 << 11 | 4 = 4100.
     */
    private static final int SPAN_DIGIT = 11;
    private static final int SPAN_LOW_MUSK = (1 << SPAN_DIGIT) - 1;
    private static final int SPAN_HIGH_MUSK = 0x7ffff800;

    /**
     * colRow keeps the column in the low 31 bits and the row in the bits above, so row 3, column 5
     * is stored as (3L << 31) | 5.
     */
    private static final int DIGIT = 31;
    private static final int LOW_MUSK = (1 << DIGIT) - 1;
    private static final long HIGH_MUSK = (((long) LOW_MUSK) << DIGIT);

    private long colRow = 0;
    private int colRowSpan = 0;

    /**
     * Transient, so it is null after deserialization.
     */
    transient BE be_from;

    int result_index;

    /**
     * Null, a single BE, or a List of BEs, so a cell with one left son needs no list.
     */
    private Object leftSonBes = null;

    public BC(BE be_from) {
        this.be_from = be_from;
    }

    public BE getBeFrom() {
        return this.be_from;
    }

    public void setBeFrom(BE be) {
        this.be_from = be;
    }

    public PE getLeftPE() {
        return this.be_from.getLeftPE();
    }

    public PE getUpPE() {
        return this.be_from.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return this.be_from.getColumnRowFrom();
    }

    public int getColumn() {
        return (int) (colRow & LOW_MUSK);
    }

    public void setColumn(int column) {
        checkPositive(column);
        // Clear the old column bits while keeping the row, then OR in the new column.
        colRow = colRow & HIGH_MUSK;
        colRow = colRow | column;
    }

    public int getColumnSpan() {
        return colRowSpan & (SPAN_LOW_MUSK);
    }

    public void setColumnSpan(int columnSpan) {
        checkPositive(columnSpan);
        colRowSpan = colRowSpan & (SPAN_HIGH_MUSK);//先把原来的列合并数置0

        colRowSpan = colRowSpan | (columnSpan);
    }

    public int getRow() {
        return (int) (colRow >> DIGIT);
    }

    public void setRow(int row) {
        checkPositive(row);
        colRow = colRow & LOW_MUSK;
        // Keep the column bits, then place the row above them.
        colRow = colRow | ((long) row << DIGIT);
    }

    public int getRowSpan() {
        return colRowSpan >> SPAN_DIGIT;
    }

    public void setRowSpan(int rowSpan) {
        checkPositive(rowSpan);

        colRowSpan = colRowSpan & SPAN_LOW_MUSK;//先把原来的行合并数置0
        colRowSpan = colRowSpan | (rowSpan << SPAN_DIGIT);
    }

    public void mark_result_index(int index) {
        this.result_index = index;
    }

    public int get_result_index() {
        return this.result_index;
    }

    public Object getBoxValueFormula() {
        return be_from.get_ce_from().getValue();
    }

    /**
     * Every coordinate setter rejects negatives; a negative int would sign-extend and overwrite
     * the other packed field.
     */
    private void checkPositive(int someInt) {
        if (someInt < 0) {
            throw new IllegalArgumentException("Argument must >= 0 , but is " + someInt);
        }
    }

    public void addLeftSonBe(BE be) {
        if (this.leftSonBes == null) {
            this.leftSonBes = be;
        } else {
            if (!(this.leftSonBes instanceof java.util.List)) {
                List list = new ArrayList(2);
                list.add(this.leftSonBes);
                list.add(be);
                this.leftSonBes = list;
            } else {
                ((List) this.leftSonBes).add(be);
            }
        }
    }

    public List getLeftSonBes() {
        if (this.leftSonBes == null) {
            // Both non-empty branches return read-only views; additions must go through
            // addLeftSonBe.
            return Collections.EMPTY_LIST;
        } else if (!(this.leftSonBes instanceof java.util.List)) {
            ArrayList list = new ArrayList(1);
            list.add(this.leftSonBes);
            return Collections.unmodifiableList(list);
        } else {
            return Collections.unmodifiableList(((List) this.leftSonBes));
        }
    }

    public void addUpSonBe(BE be) {
    }

    public List getUpSonBes() {
        return Collections.EMPTY_LIST;
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares be_from and, when it is a list, the same leftSonBes list.
        return super.clone();
    }

    public void setLeftSonBes(List lsbes) {
        this.leftSonBes = lsbes;
    }
}
