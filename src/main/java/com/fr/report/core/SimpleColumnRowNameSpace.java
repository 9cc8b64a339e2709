/*
 * Resolves a cell reference or a range of cells met during formula evaluation to cell elements of
 * the element case held by the calculator. getVariable accepts only ColumnRowRange values and
 * delegates to resolveColumnRowRange. That method returns the single cell element for a reference
 * with no end, or an FArray of the cells found inside the rectangle for a range.
 */
package com.fr.report.core;

import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码中使用类似B7这种代码访问单元格的值
 */
public class SimpleColumnRowNameSpace extends AbstractNameSpace {

    /**
     * Returns null when there is no element case. With no end literal, the result is whatever
     * getCellElement returns at the start position, which may be null; otherwise it is always an
     * FArray, possibly empty.
     */
    public static Object resolveColumnRowRange(ColumnRowRange crr, ElementCase ec) {
        if (ec == null) {
            return null;
        }

        ColumnRowLiteral from = crr.getFrom();
        ColumnRowLiteral to = crr.getTo();

        ColumnRow fTcr = from.getTargetColumnRow();
        ColumnRow tTcr = to == null ? null : to.getTargetColumnRow();
        if (to == null) {
            return ec.getCellElement(fTcr.getColumn(), fTcr.getRow());
        }

        List tempList = new ArrayList();
        // The corners are normalized with min and max, so a range written backwards, such as
        // D5:B2, scans columns B to D and rows 2 to 5 exactly like B2:D5.
        int column = Math.min(fTcr.getColumn(), tTcr.getColumn());
        int maxColumn = Math.max(fTcr.getColumn(), tTcr.getColumn());
        int row = Math.min(fTcr.getRow(), tTcr.getRow());
        int maxRow = Math.max(fTcr.getRow(), tTcr.getRow());

        // The scan is column-major: for B2:C3 the cells are collected in the order B2, B3, C2, C3.
        for (; column <= maxColumn; column++) {
            for (int r = row; r <= maxRow; r++) {
                CellElement cellElement = ec.getCellElement(column, r);
                // 只保留真正位于该行列的单元格 (an empty position has no cell)
                if (cellElement != null && cellElement.getColumn() == column && cellElement.getRow() == r) {
                    tempList.add(cellElement);
                }

            }
        }


        return new FArray(tempList);

    }

    @Override
    public Object getVariable(Object value, CalculatorProvider cal) {

        // Any value that is not a ColumnRowRange, including null, yields null.
        if (!(value instanceof ColumnRowRange)) {
            return null;
        }


        // The element case comes from the calculator attribute keyed by ElementCase.class; if it
        // is unset, resolveColumnRowRange returns null.
        return resolveColumnRowRange((ColumnRowRange) value, (ElementCase) cal.getAttribute(ElementCase.class));

    }
}
