package com.fr.report.core.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;

import java.util.Iterator;
import java.util.Map;

/**
 * Gathers the calculated sheets of a workbook for one view (paged, analysis, ...): sheets that
 * are not element cases are calculated here at once, element case sheets are handed in by the
 * sheet sequence as they finish; {@link #result()} puts them, by the template's sheet names, in
 * the view's result book together with the template's data sets and export settings.
 */
public abstract class WorkBookExecutor {

    protected final WorkBook workbook;
    protected final Map parameterMap;
    private final ResultReport[] results;

    /**
     * @param workbook     the template
     * @param parameterMap the parameters of the calculation
     */
    public WorkBookExecutor(WorkBook workbook, Map parameterMap) {
        this.workbook = workbook;
        this.parameterMap = parameterMap;
        // One slot per template sheet, in template order; a null slot means the sheet was not
        // calculated.
        this.results = new ResultReport[workbook.getReportCount()];
    }

    /** The actor the sheets are calculated for. */
    public abstract Actor getExeType();

    /** A new, empty result book of the view. */
    protected abstract AbstractResWorkBook createResultWorkBook();

    /**
     * Calculates a sheet that is not an element case (a poly sheet), or a layered sheet, and keeps
     * its result.
     *
     * @return the result
     */
    public ResultReport execute(int index, TemplateReport report) {
        ResultReport result = report.execute(parameterMap, getExeType());
        results[index] = result;
        return result;
    }

    /** Keeps the result of the element case sheet at index. */
    public void addResult(int index, ResultECReport result) {
        results[index] = result;
    }

    /** The result of the sheet at index when it is an element case, else null. */
    public ResultElementCase getResultByIndex(int index) {
        // instanceof is false for null, so an empty slot also gives null.
        return results[index] instanceof ResultElementCase ? (ResultElementCase) results[index] : null;
    }

    /**
     * The result book: every calculated sheet under its template name, in template order (a sheet
     * not calculated, such as one hidden from the user, is left out). A layered sheet, which the
     * sheet sequence leaves to be calculated on demand, is calculated here into its layered result.
     */
    public ResultWorkBook result() {
        for (int i = 0; i < results.length; i++) {
            TemplateReport report = workbook.getTemplateReport(i);
            // Only an empty slot of a layered WorkSheet is filled, and only when the actor
            // calculates on demand; other empty slots stay empty and are left out of the book.
            if (results[i] == null && getExeType().canCalculateOnDemand() && report instanceof WorkSheet
                    && ((WorkSheet) report).getLayerReportAttr() != null) {
                execute(i, report);
            }
        }
        AbstractResWorkBook book = createResultWorkBook();
        // Every data set of the template goes into the book, including ones no calculated sheet
        // uses.
        for (Iterator<String> it = workbook.getTableDataNameIterator(); it.hasNext(); ) {
            String name = it.next();
            book.putTableData(name, workbook.getTableData(name));
        }
        book.setReportExportAttr(workbook.getReportExportAttr());
        for (int i = 0; i < results.length; i++) {
            // Empty slots are skipped, so the book can hold fewer sheets than the template.
            if (results[i] != null) {
                book.addReport(workbook.getReportName(i), results[i]);
            }
        }
        return book;
    }
}
