/*
 * Runs every sheet of a workbook in order, feeding results into a WorkBookExecutor that the given
 * Actor creates for each execute call. Sheets that are not element cases run at once, or are
 * marked done when the current roles cannot see them; element-case sheets get an SE executor
 * stored at their index, and the loop over the inherited next and getExecutor then runs the
 * remaining work. The per-sheet lists built in the constructor are indexed by sheet position, and
 * current_index tells the callbacks which sheet they serve. bookExecutor exists only during
 * execute, so getResultByIndex returns null outside it.
 */
package com.fr.report.core.sheet;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetSequenceExecutor extends SequenceExecutor {
    private WorkBook workbook;
    private WorkBookExecutor bookExecutor;

    public SheetSequenceExecutor(WorkBook wb, Map<String, Object> parameterMap) {
        if (wb != null) {
            // Every per-sheet list gets one slot per report: name to template, an executed mark of
            // 0, a null executor, an int[reportCnt] info row and a null start time. Example: a
            // book of 3 sheets yields 3 marks of 0 and 3 info rows of length 3.
            int reportCnt = wb.getReportCount();
            nameListMap = new ListMap(reportCnt);
            executed_mark = new IntList(reportCnt);
            executor_list = new ArrayList<SheetExecutor>(reportCnt);
            exe_info_list = new ArrayList<int[]>(reportCnt);
            exe_start_time_list = new ArrayList<Long>(wb.getReportCount());

            for (int i = 0; i < reportCnt; i++) {
                TemplateReport report = wb.getTemplateReport(i);
                nameListMap.put(wb.getReportName(i), report);
                executed_mark.add(0);
                executor_list.add(null);
                exe_info_list.add(new int[reportCnt]);
                exe_start_time_list.add(null);
            }
        }
        // When wb is null none of the lists above are built, and execute returns null before
        // touching them.
        this.workbook = wb;
        this.parameterMap = parameterMap;
    }

    public ResultWorkBook execute(Actor exeType) {
        if (workbook == null) {
            return null;
        }

        this.bookExecutor = exeType.createWorkBookExecutor(workbook, parameterMap);
        _execute();
        // bookExecutor is cleared in finally, even when result() throws, so it does not outlive
        // the run.
        try {
            return bookExecutor.result();
        } finally {
            this.bookExecutor = null;
        }
    }

    protected void _execute() {
        int size = this.nameListMap.size();
        for (int i = 0; i < size; i++) {
            TemplateReport report = (TemplateReport) this.nameListMap.getByIndex(i);
            // Must be set before stuffExecutor or bookExecutor.execute runs, since stuffExecutor
            // stores its executor at this index and addExecutor4Result reports under it.
            this.current_index = i;
            ResultReport result = null;
            if (!report.isElementCaseReport()) {
                // A fresh calculator is created only to read the current roles for the visibility
                // check.
                Calculator cal = Calculator.createCalculator();
                String[] roles = PrivilegeManager.getRoleFromCalculator(cal);

                // sheets invisible to the current roles are marked as done without executing
                if (report.getWorkSheetPrivilegeControl().checkInvisible(roles)) {
                    this.executed_mark.set(this.current_index, 1);
                } else {
                    result = this.bookExecutor.execute(current_index, report);
                }
            } else {
                // Element-case sheets are not marked here; at most an executor is stored for the
                // loop below.
                stuffExecutor(this.bookExecutor.getExeType(), report);
            }
            // A directly executed sheet counts as done only when a result came back; a null result
            // leaves its mark at 0.
            if (null != result) {
                this.executed_mark.set(this.current_index, 1);
            }
        }

        while (next()) {
            SheetExecutor executor = getExecutor();
            execute(executor);
        }
    }

    @Override
    protected long execute4Expand(SheetExecutor executor) {
        // A null executor yields 0 instead of calling through.
        return executor == null ? 0 : executor.execute4Expand(bookExecutor.getExeType());
    }

    @Override
    protected void addExecutor4Result(SheetExecutor executor, long startTime) {
        bookExecutor.addResult(current_index, executor.execute4ECReport(bookExecutor.getExeType(), startTime));
    }

    @Override
    protected void addExecutor4Result(int index) {
        // Reports the sheet at index using the executor and start time saved for that index,
        // independent of current_index.
        bookExecutor.addResult(index, executor_list.get(index).execute4ECReport(bookExecutor.getExeType(), exe_start_time_list.get(index)));
    }

    @Override
    protected String getLiteralName(List formula_list, int i) {
        // Every entry of formula_list must be a SheetIntervalLiteral, or the cast fails.
        return ((SheetIntervalLiteral) formula_list.get(i)).getSheetName();
    }

    @Override
    public TemplateElementCase getTemplateByIndex(int index) {
        TemplateReport report = (TemplateReport) nameListMap.getByIndex(index);
        // Only element-case reports are returned; any other kind yields null.
        if (report.isElementCaseReport()) {
            return (TemplateElementCase) report;
        }
        return null;
    }

    @Override
    public ResultElementCase getResultByIndex(int index) {
        if (bookExecutor != null) {
            return bookExecutor.getResultByIndex(index);
        }
        return null;
    }

    protected void stuffExecutor(Actor exeType, TemplateReport report) {
        TemplateReport template = null;
        try {
            // The template is cloned so executing the sheet leaves the workbook's own report
            // unchanged; the cast requires a WorkSheet, and a clone failure is rethrown unchecked.
            template = (WorkSheet) report.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
        // A null parameter map is replaced by an empty one, which stays in the field and is handed
        // to SE.
        if (parameterMap == null) {
            parameterMap = new HashMap<String, Object>();
        }
        if (exeType.canCalculateOnDemand() && ((WorkSheet) template).getLayerReportAttr() != null) {
            // layered sheets calculated on demand get no executor here
            return;
        }
        // SE receives this sequence executor and the clone's own table data source, and is stored
        // at current_index for the loop in _execute.
        SE exeSE = new SE((WorkSheet) template, parameterMap, this, template.getTableDataSource());
        executor_list.set(current_index, exeSE);
    }
}
