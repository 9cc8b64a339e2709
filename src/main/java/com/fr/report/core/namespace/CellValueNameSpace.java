/*
 * Resolves formula variables that name cells. A plain cell range is read from the current report,
 * and a sheet-qualified range from the sheet of that name in the same book. A dataset function
 * call is resolved through the current sheet's SE. The cells in a range are collected, and each
 * value is converted by the subclass through dealWithValue. The result is one value, an FArray or
 * Primitive.NULL; any other name, or one that cannot be resolved, returns null.
 */
package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.SE;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

public abstract class CellValueNameSpace extends AbstractNameSpace {

    /**
     * 得到脚本中的变量的方法.
     *
     * @param name 要获取值的name
     * @return 对应的值
     */
    @Override
    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (name instanceof ColumnRowRange) {
            return getColumnRowRangeValue((Report) calculator.getAttribute(Report.class), (ColumnRowRange) name, calculator);
        } else if (name instanceof SheetIntervalLiteral) {
            //支持sheet1!B3这种.
            SheetIntervalLiteral sheetInterval = (SheetIntervalLiteral) name;
            // Only ranges are handled after a sheet name. Names are compared exactly, the first
            // matching sheet wins, and no match falls through to null.
            if (sheetInterval.getSheetAtom() instanceof ColumnRowRange) {
                Report currentReport = (Report) calculator.getAttribute(Report.class);
                if (currentReport != null) {
                    //得到所有的报表.
                    FineBook fineBook = currentReport.getBook();
                    for (int i = 0, len = fineBook.getReportCount(); i < len; i++) {
                        if (fineBook.getReportName(i).equals(sheetInterval.getSheetName())) {
                            return getColumnRowRangeValue(fineBook.getReport(i), (ColumnRowRange) sheetInterval.getSheetAtom(), calculator);
                        }
                    }
                }
            }
        } else if (name instanceof DatasetFunctionCall) {
            Report currentReport = (Report) calculator.getAttribute(Report.class);
            // Dataset function calls resolve only on a CalculatableResWorkSheet that has an SE;
            // otherwise null is returned.
            if (currentReport instanceof CalculatableResWorkSheet) {
                SE se = ((CalculatableResWorkSheet) currentReport).getSE();
                if (se != null) {
                    return se.new SEDataSetFunction().resolveDatasetFunction((DatasetFunctionCall) name);
                }
            }
        }
        return null;
    }

    private Object getColumnRowRangeValue(Report currentReport, ColumnRowRange cr, CalculatorProvider calculator) {
        if (currentReport == null || cr == null) {
            return null;
        }
        int[] rect = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(cr);

        // Integer.MAX_VALUE in the first slot marks a range that cannot be resolved.
        if (rect[0] == Integer.MAX_VALUE) {//无效区域
            return null;
        }
        //得到区域内的单元格
        Iterator it = ((ECReport) currentReport).intersect(rect[0], rect[1], rect[2], rect[3]);
        //最后返回的数据
        java.util.List list = new java.util.ArrayList();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Cells that do not exist are skipped and add nothing to the result.
            if (!cell.isExist()) {
                continue;
            }
            list.add(dealWithValue(calculator, currentReport, cell, cell.getValue()));
        }

        Object value;
        // No cells give Primitive.NULL, one cell gives its converted value, and several give an
        // FArray in iteration order. A single null value is also turned into Primitive.NULL.
        if (list.size() == 0) {
            value = Primitive.NULL;
        } else if (list.size() == 1) {
            value = list.get(0);
        } else {
            value = new FArray(list);
        }
        return value == null ? Primitive.NULL : value;
    }

    /**
     * Subclasses decide what each cell contributes to the result.
     */
    protected abstract Object dealWithValue(CalculatorProvider calculator, Report currentReport, CellElement cellElement, Object v);
}
