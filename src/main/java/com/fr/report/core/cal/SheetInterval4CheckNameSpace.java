/*
 * Resolves a sheet-interval literal, meaning a sheet name plus a cell range, to the cells of
 * another sheet in the same book. getVariable reads the current Report from the calculator's
 * attributes and walks the book's sheets in index order. At the first sheet whose name matches, it
 * calls resolveColumnRowRange, but only when that sheet is a WriteECReport and the atom is a
 * ColumnRowRange. Every other path returns null, and a matching write sheet with a non-range atom
 * is also logged as an error.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.StringUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

public class SheetInterval4CheckNameSpace extends AbstractNameSpace {
    /**
     * Shared instance; the constructor is private, so callers reach it here or through
     * getInstance.
     */
    public static final SheetInterval4CheckNameSpace SC = new SheetInterval4CheckNameSpace();

    private SheetInterval4CheckNameSpace() {
    }

    public static SheetInterval4CheckNameSpace getInstance() {
        return SC;
    }

    public Object getVariable(Object key, CalculatorProvider ep) {
        if (!(key instanceof SheetIntervalLiteral)) {
            return null;
        }
        // The Report attribute is the only route to the book. Without it there are no sheets to
        // search, so the method returns null.
        Object reportObj = ep.getAttribute(Report.class);


        // 当没有报表的执行环境时
        if (reportObj == null) {
            return null;
        }
        FineBook book = ((Report) reportObj).getBook();
        SheetIntervalLiteral bil = (SheetIntervalLiteral) key;
        // A blank sheet name cannot name a sheet, so it goes straight to the null return.
        if (book != null && StringUtils.isBlank(bil.getSheetName()) == false) {
            for (int i = 0; i < book.getReportCount(); i++) {
                if (ComparatorUtils.equals(book.getReportName(i),
                        bil.getSheetName())) {
                    Report one_child = book.getReport(i);
                    if (one_child instanceof WriteECReport) {
                        if (bil.getSheetAtom() instanceof ColumnRowRange) {
                            return ((WriteECReport) one_child)
                                    .resolveColumnRowRange(
                                            (ColumnRowRange) bil.getSheetAtom(),
                                            null);
                        } else {
                            FRContext.getLogger().error(
                                    "UnResolvedVariable " + bil.toString());
                        }
                    }
                    // The search stops at the first sheet whose name matches, even when that sheet
                    // is not a WriteECReport or the atom is not a range. Later sheets with the
                    // same name are never checked.
                    break;
                }
            }
        }
        return null;
    }
}
