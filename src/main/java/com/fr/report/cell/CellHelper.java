package com.fr.report.cell;

import com.fr.report.core.cal.BCE;
import com.fr.report.core.cal.BCE_Form;

/**
 * A cell's place seen along one axis: the row-lead helper reads the row as the index (and the
 * column as the opposite index), the column-lead helper the other way round. Code written for one
 * axis works for the other through it.
 */
public abstract class CellHelper {

    /** Index = row, opposite index = column. */
    public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
        public int getIndex(CellElement ce) {
            return ce.getRow();
        }

        public int getOppositeIndex(CellElement ce) {
            return ce.getColumn();
        }

        public int getSpan(CellElement ce) {
            return ce.getRowSpan();
        }

        public int getOppositeSpan(CellElement ce) {
            return ce.getColumnSpan();
        }

        // Row lead: the index and span go to the row, and the opposite ones to the column.
        protected void place(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
            ce.setColumn(oppositeIndex);
            ce.setRow(index);
            ce.setColumnSpan(oppositeSpan);
            ce.setRowSpan(span);
        }
    };

    /** Index = column, opposite index = row. */
    public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
        public int getIndex(CellElement ce) {
            return ce.getColumn();
        }

        public int getOppositeIndex(CellElement ce) {
            return ce.getRow();
        }

        public int getSpan(CellElement ce) {
            return ce.getColumnSpan();
        }

        public int getOppositeSpan(CellElement ce) {
            return ce.getRowSpan();
        }

        // Column lead: the index and span go to the column, and the opposite ones to the row.
        protected void place(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
            ce.setRow(oppositeIndex);
            ce.setColumn(index);
            ce.setRowSpan(oppositeSpan);
            ce.setColumnSpan(span);
        }
    };

    public abstract int getIndex(CellElement ce);

    public abstract int getOppositeIndex(CellElement ce);

    public abstract int getSpan(CellElement ce);

    public abstract int getOppositeSpan(CellElement ce);

    /**
     * Sets a cell's place and spans by axis.
     */
    protected abstract void place(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span);

    /**
     * A copy of a cell at another place, its spans kept.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index) {
        // Example: ROW_LEAD_Helper.derive(ce, 2, 5) of a cell covering 3 rows and 1 column gives a
        // copy at column 2, row 5, still covering 3 rows and 1 column.
        return derive(ce, oppositeIndex, index, getOppositeSpan(ce), getSpan(ce));
    }

    /**
     * A copy of a cell at another place with other spans.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
        CellElement copy;
        try {
            // a box cell keeps its place in a shared BC: only its light clone copies that
            copy = (CellElement) (ce instanceof BCE ? ((BCE) ce).lightClone()
                    : ce instanceof BCE_Form ? ((BCE_Form) ce).lightClone() : ce.clone());
        } catch (CloneNotSupportedException e) {
            // The checked exception becomes an unchecked one, keeping its cause, so callers need
            // not handle it.
            throw new IllegalStateException("A cell cannot be copied: " + e.getMessage(), e);
        }
        // Only the copy is placed, so the given cell keeps its place and spans.
        place(copy, oppositeIndex, index, oppositeSpan, span);
        return copy;
    }
}
