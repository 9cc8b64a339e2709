package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.Background;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.ReportSettings;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebContent;
import com.fr.script.Calculator;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers over reports and workbooks.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * The page settings of a report: its own, or the default settings (A4 portrait, no header or
     * footer) when it has none.
     *
     * @param report the report
     * @return the settings, never null
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        ReportSettingsProvider rs = report == null ? null : report.getReportSettings();
        // The default is a new object on each call, so changing it does not change the report.
        return rs != null ? rs : new ReportSettings();
    }

    /**
     * The paper of every report of a book, by report index (a PaperSettingProvider each), as the
     * exporters hand it to the book's page cutting.
     *
     * @param book the book
     * @return the papers
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        List list = new ArrayList();
        for (int i = 0; i < book.getReportCount(); i++) {
            // List positions match report indices. A report without settings gets the default
            // paper.
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * The background the web page shows around a book's reports: the template's web setting,
     * else the server's (ConfigManager's global ReportWebAttr).
     *
     * @param book the book
     * @return the background, null when neither sets one
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        ReportWebAttr attr = book instanceof TemplateWorkBook
                ? ((TemplateWorkBook) book).getReportWebAttr() : null;
        // Server settings are used both when the template has no web settings and when they set no
        // background.
        if (attr == null || attr.getBackground() == null) {
            attr = (ReportWebAttr) ConfigManager.getInstance()
                    .getGlobalAttribute(ReportWebAttr.class);
        }
        // The server may set no web settings either, which gives null.
        return attr == null ? null : attr.getBackground();
    }

    /**
     * The toolbars that a template sets for one kind of page.
     *
     * @param book the template
     * @param type 0 the paged page, 1 the fill-in page, 2 the analysis page
     * @return the toolbars, null when the template sets none
     */
    public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
        ReportWebAttr attr = book instanceof TemplateWorkBook
                ? ((TemplateWorkBook) book).getReportWebAttr() : null;
        if (attr == null) {
            return null;
        }
        // Any type other than 0 or 1 gives the analysis page.
        WebContent content = type == 0 ? attr.getWebPage() : type == 1 ? attr.getWebWrite() : attr.getWebView();
        return content == null ? null : content.getToolBarManagers();
    }

    /**
     * @param attr a template's web settings, may be null
     * @return whether they centre the paged page's report
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr attr) {
        return attr != null && attr.getWebPage() != null && attr.getWebPage().isViewAtCenter();
    }

    /**
     * Evaluates again the formulas of some cells of a result sheet: cell references read the
     * sheet's cells (a formula cell that is not evaluated yet is evaluated first), names read the
     * parameters. Without force, a formula that has a result keeps it.
     *
     * @param report     the sheet the formulas refer to
     * @param calculator the calculator to evaluate with
     * @param paras      the parameters
     * @param cells      the cells to evaluate (CellElements)
     * @param force      whether formulas with a result are evaluated again
     * @return the cells whose formula was evaluated
     */
    public static List recalculate(Report report, Calculator calculator, Map paras,
                                             Iterator cells, boolean force) {
        List changed = new ArrayList();
        // The previous report is restored in finally, so the calculator is left as it was found,
        // even after a failure.
        Object oldReport = calculator.getAttribute(Report.class);
        calculator.setAttribute(Report.class, report);
        ParameterMapNameSpace pns = ParameterMapNameSpace.create(paras);
        final List<CellElement> evaluating = new ArrayList<CellElement>();
        AbstractNameSpace cns = new AbstractNameSpace() {
            public Object getVariable(Object name, CalculatorProvider c) {
                if (!(name instanceof ColumnRowRange)
                        || !(c.getAttribute(Report.class) instanceof ElementCase)) {
                    return null;
                }
                int[] rect = ExecutedReportNameSpaceUtils
                        .dealWithColumnRowRange((ColumnRowRange) name);
                // A first value of Integer.MAX_VALUE is treated as no range: the name is left
                // unresolved here.
                if (rect[0] == Integer.MAX_VALUE) {
                    return null;
                }
                Iterator it = ((ElementCase) c.getAttribute(Report.class))
                        .intersect(rect[0], rect[1], rect[2], rect[3]);
                List values = new ArrayList();
                while (it.hasNext()) {
                    CellElement ce = (CellElement) it.next();
                    Object v = ce.getValue();
                    if (v instanceof Formula) {
                        Formula f = (Formula) v;
                        if (f.getResult() == null) {
                            // The shared evaluating list lets a cycle through referenced cells be
                            // caught too.
                            evaluateFormula(ce, f, c, evaluating);
                        }
                        v = f.getResult();
                    }
                    values.add(v);
                }
                // No cells give null, one cell gives its own value, and several cells give an
                // FArray in intersect order.
                Object value = values.isEmpty() ? null : values.size() == 1 ? values.get(0) : new FArray(values);
                // An empty range or a null value becomes Primitive.NULL, unlike the plain null
                // returned for names not handled here.
                return value == null ? Primitive.NULL : value;
            }
        };
        calculator.pushNameSpace(pns);
        calculator.pushNameSpace(cns);
        try {
            List<CellElement> todo = new ArrayList<CellElement>();
            // A null iterator means no cells.
            while (cells != null && cells.hasNext()) {
                CellElement ce = (CellElement) cells.next();
                // All the cells are gathered, and forced results cleared, before any is evaluated,
                // so no formula reads a stale result of a later cell.
                if (ce.getValue() instanceof Formula) {
                    if (force) {
                        ((Formula) ce.getValue()).setResult(null);
                    }
                    if (((Formula) ce.getValue()).getResult() == null) {
                        todo.add(ce);
                    }
                }
            }
            for (CellElement ce : todo) {
                Formula f = (Formula) ce.getValue();
                // A cell may already have been evaluated as a reference of an earlier one. It is
                // still listed as changed.
                if (f.getResult() == null) {
                    evaluateFormula(ce, f, calculator, evaluating);
                }
                changed.add(ce);
            }
        } finally {
            // Both name spaces come off even when an evaluation throws.
            calculator.removeNameSpace(cns);
            calculator.removeNameSpace(pns);
            calculator.setAttribute(Report.class, oldReport);
        }
        return changed;
    }

    /**
     * Evaluates one formula cell; a cell met again while it is being evaluated is a cycle.
     */
    private static void evaluateFormula(CellElement ce, Formula f,
                                        CalculatorProvider c,
                                        List<CellElement> evaluating) {
        // The repeated cell is added again so the message shows the whole cycle ending in it.
        if (evaluating.contains(ce)) {
            evaluating.add(ce);
            throw new DeathCycleException("Death cycle exists when calculate cells: " + evaluating);
        }
        evaluating.add(ce);
        try {
            Object result = c.evalValue(f.getPureContent());
            // A null result is stored as Primitive.NULL, so the cell counts as evaluated and is
            // not evaluated again.
            f.setResult(result == null ? Primitive.NULL : result);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // A failed formula gets Primitive.NULL, so it is not retried within this
            // recalculation.
            f.setResult(Primitive.NULL);
        } finally {
            // The cell added above is popped in finally, so the list stays a path even when
            // evaluation throws.
            evaluating.remove(evaluating.size() - 1);
        }
    }

    /**
     * @param book a template
     * @return whether one of its sheets is calculated in layers (it has layer attributes)
     */
    public static boolean hasLayerReport4Template(TemplateWorkBook book) {
        return book != null && book.hasLayerReport();
    }
}
