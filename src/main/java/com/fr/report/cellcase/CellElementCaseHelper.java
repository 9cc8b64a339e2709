package com.fr.report.cellcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.elementcase.ElementCase;

/**
 * A sheet's units seen along one axis: the row-lead helper reads rows (heights, row count), the
 * column-lead helper columns, and the opposite axis the other.
 */
public abstract class CellElementCaseHelper {

    /**
     * Lets code walk rows or columns alike. The row lead reads heights and the row count along its
     * axis, and the column count across it.
     */
    public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper() {
        public DynamicUnitList getSizeList(ElementCase ec) {
            return ec.getRowHeightList_DEC();
        }

        public int getUnitSize(ElementCase ec) {
            return ec.getRowCount();
        }

        public int getOppoUnitSize(ElementCase ec) {
            return ec.getColumnCount();
        }
    };

    /**
     * The column lead swaps the axes: widths and the column count along it, and the row count
     * across it.
     */
    public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper() {
        public DynamicUnitList getSizeList(ElementCase ec) {
            return ec.getColumnWidthList_DEC();
        }

        public int getUnitSize(ElementCase ec) {
            return ec.getColumnCount();
        }

        public int getOppoUnitSize(ElementCase ec) {
            return ec.getRowCount();
        }
    };

    /**
     * The sizes of the units along the axis (row heights or column widths).
     */
    public abstract DynamicUnitList getSizeList(ElementCase ec);

    /**
     * The number of units along the axis.
     */
    public abstract int getUnitSize(ElementCase ec);

    /**
     * The number of units across the axis.
     */
    public abstract int getOppoUnitSize(ElementCase ec);
}
