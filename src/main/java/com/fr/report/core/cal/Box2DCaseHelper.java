package com.fr.report.core.cal;

import java.util.List;

/**
 * 抽象类，用来屏蔽计算时"行指点比较重" - "列指点比较轻" 的差异，做一些统一包装。
 * 这个类的子类分别处理"行指点比较重"和"列指点比较轻"的情况。
 */
public abstract class Box2DCaseHelper {

    /**
     * The main-axis unit array, rows or columns depending on the helper.
     */
    public abstract int[] getOiUnits(SE.Box2DCase bdc);

    /**
     * The array for the opposite axis to getOiUnits.
     */
    public abstract int[] getOppoOiUnits(SE.Box2DCase bdc);

    protected abstract void insertRowsOrColumns(SE.Box2DCase bdc, List columns);

    /**
     * Returns whatever the Box2DCase fresh index method on the main axis gives; freshOppo does the
     * same on the opposite axis.
     */
    protected abstract int fresh(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize);

    protected abstract int freshOppo(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize);

    protected abstract BoxCE getBoxCEByPosition(BoxCE[][] ceArray, int c, int r);

    protected abstract void setBoxCEByPosition(BoxCE[][] ceArray, int c, int r, BoxCE ce);

    /**
     * Row-lead helper: the main axis is rows. The grid is always boxs2D[row][col], and callers
     * pass (main-axis index, opposite index), so here the first index is the row.
     */
    protected static final Box2DCaseHelper ROW_LEAD_HELPER = new Box2DCaseHelper() {
        public int[] getOiUnits(SE.Box2DCase bdc) {
            return bdc.oi_rows;
        }

        public int[] getOppoOiUnits(SE.Box2DCase bdc) {
            return bdc.oi_columns;
        }

        public void insertRowsOrColumns(SE.Box2DCase bdc, List rows) {
            bdc.insertRows(rows);
        }

        protected int fresh(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize) {
            return bdc.fresh_row_index(groupId, isFreshBlockSize);
        }

        protected int freshOppo(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize) {
            return bdc.fresh_column_index(groupId, isFreshBlockSize);
        }

        public BoxCE getBoxCEByPosition(BoxCE[][] ceArray, int c, int r) {
            return ceArray[c][r];
        }

        public void setBoxCEByPosition(BoxCE[][] ceArray, int c, int r, BoxCE ce) {
            ceArray[c][r] = ce;
        }

    };

    /**
     * Column-lead helper: the main axis is columns. Callers still pass (main-axis index, opposite
     * index), here (column, row), and the grid stays boxs2D[row][col]; so the meaning of the
     * arguments flips, not the storage.
     */
    protected static final Box2DCaseHelper COL_LEAD_HELPER = new Box2DCaseHelper() {
        public int[] getOiUnits(SE.Box2DCase bdc) {
            return bdc.oi_columns;
        }

        public int[] getOppoOiUnits(SE.Box2DCase bdc) {
            return bdc.oi_rows;
        }

        public void insertRowsOrColumns(SE.Box2DCase bdc, List columns) {
            bdc.insertColumns(columns);
        }

        protected int fresh(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize) {
            return bdc.fresh_column_index(groupId, isFreshBlockSize);
        }

        protected int freshOppo(SE.Box2DCase bdc, int groupId, boolean isFreshBlockSize) {
            return bdc.fresh_row_index(groupId, isFreshBlockSize);
        }

        public BoxCE getBoxCEByPosition(BoxCE[][] ceArray, int c, int r) {
            return ceArray[r][c];
        }

        public void setBoxCEByPosition(BoxCE[][] ceArray, int c, int r, BoxCE ce) {
            ceArray[r][c] = ce;
        }
    };
}
