package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.ReportSettings;
import com.fr.report.report.Report;

import java.util.ArrayList;
import java.util.List;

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
    public static com.fr.general.Background getBrowserBackgroundFromWorkBook(FineBook book) {
        com.fr.web.attr.ReportWebAttr attr = book instanceof com.fr.main.TemplateWorkBook
                ? ((com.fr.main.TemplateWorkBook) book).getReportWebAttr() : null;
        if (attr == null || attr.getBackground() == null) {
            attr = (com.fr.web.attr.ReportWebAttr) com.fr.base.ConfigManager.getInstance()
                    .getGlobalAttribute(com.fr.web.attr.ReportWebAttr.class);
        }
        return attr == null ? null : attr.getBackground();
    }

    /**
     * The toolbars that a template sets for one kind of page.
     *
     * @param book the template
     * @param type 0 the paged page, 1 the fill-in page, 2 the analysis page
     * @return the toolbars, null when the template sets none
     */
    public static com.fr.report.web.ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
        com.fr.web.attr.ReportWebAttr attr = book instanceof com.fr.main.TemplateWorkBook
                ? ((com.fr.main.TemplateWorkBook) book).getReportWebAttr() : null;
        if (attr == null) {
            return null;
        }
        com.fr.report.web.WebContent content = type == 0 ? attr.getWebPage() : type == 1 ? attr.getWebWrite() : attr.getWebView();
        return content == null ? null : content.getToolBarManagers();
    }

    /**
     * @param attr a template's web settings, may be null
     * @return whether they centre the paged page's report
     */
    public static boolean isWebPageViewAtCenter(com.fr.web.attr.ReportWebAttr attr) {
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
    public static java.util.List recalculate(Report report, com.fr.script.Calculator calculator, java.util.Map paras,
                                             java.util.Iterator cells, boolean force) {
        java.util.List changed = new ArrayList();
        Object oldReport = calculator.getAttribute(Report.class);
        calculator.setAttribute(Report.class, report);
        com.fr.base.ParameterMapNameSpace pns = com.fr.base.ParameterMapNameSpace.create(paras);
        final java.util.List<com.fr.report.cell.CellElement> evaluating = new ArrayList<com.fr.report.cell.CellElement>();
        com.fr.stable.script.AbstractNameSpace cns = new com.fr.stable.script.AbstractNameSpace() {
            public Object getVariable(Object name, com.fr.stable.script.CalculatorProvider c) {
                if (!(name instanceof com.fr.stable.script.ColumnRowRange)
                        || !(c.getAttribute(Report.class) instanceof com.fr.report.elementcase.ElementCase)) {
                    return null;
                }
                int[] rect = com.fr.report.core.cal.ExecutedReportNameSpaceUtils
                        .dealWithColumnRowRange((com.fr.stable.script.ColumnRowRange) name);
                if (rect[0] == Integer.MAX_VALUE) {
                    return null;
                }
                java.util.Iterator it = ((com.fr.report.elementcase.ElementCase) c.getAttribute(Report.class))
                        .intersect(rect[0], rect[1], rect[2], rect[3]);
                java.util.List values = new ArrayList();
                while (it.hasNext()) {
                    com.fr.report.cell.CellElement ce = (com.fr.report.cell.CellElement) it.next();
                    Object v = ce.getValue();
                    if (v instanceof com.fr.base.Formula) {
                        com.fr.base.Formula f = (com.fr.base.Formula) v;
                        if (f.getResult() == null) {
                            evaluateFormula(ce, f, c, evaluating);
                        }
                        v = f.getResult();
                    }
                    values.add(v);
                }
                Object value = values.isEmpty() ? null : values.size() == 1 ? values.get(0) : new com.fr.general.FArray(values);
                return value == null ? com.fr.stable.Primitive.NULL : value;
            }
        };
        calculator.pushNameSpace(pns);
        calculator.pushNameSpace(cns);
        try {
            java.util.List<com.fr.report.cell.CellElement> todo = new ArrayList<com.fr.report.cell.CellElement>();
            while (cells != null && cells.hasNext()) {
                com.fr.report.cell.CellElement ce = (com.fr.report.cell.CellElement) cells.next();
                if (ce.getValue() instanceof com.fr.base.Formula) {
                    if (force) {
                        ((com.fr.base.Formula) ce.getValue()).setResult(null);
                    }
                    todo.add(ce);
                }
            }
            for (com.fr.report.cell.CellElement ce : todo) {
                com.fr.base.Formula f = (com.fr.base.Formula) ce.getValue();
                if (f.getResult() == null) {
                    evaluateFormula(ce, f, calculator, evaluating);
                    changed.add(ce);
                }
            }
        } finally {
            calculator.removeNameSpace(cns);
            calculator.removeNameSpace(pns);
            calculator.setAttribute(Report.class, oldReport);
        }
        return changed;
    }

    /**
     * Evaluates one formula cell; a cell met again while it is being evaluated is a cycle.
     */
    private static void evaluateFormula(com.fr.report.cell.CellElement ce, com.fr.base.Formula f,
                                        com.fr.stable.script.CalculatorProvider c,
                                        java.util.List<com.fr.report.cell.CellElement> evaluating) {
        if (evaluating.contains(ce)) {
            evaluating.add(ce);
            throw new com.fr.stable.DeathCycleException("Death cycle exists when calculate cells: " + evaluating);
        }
        evaluating.add(ce);
        try {
            Object result = c.evalValue(f.getPureContent());
            f.setResult(result == null ? com.fr.stable.Primitive.NULL : result);
        } catch (com.fr.stable.UtilEvalError e) {
            com.fr.general.FRLogger.getLogger().error(e.getMessage(), e);
            f.setResult(com.fr.stable.Primitive.NULL);
        } finally {
            evaluating.remove(evaluating.size() - 1);
        }
    }

    /**
     * @param book a template
     * @return whether one of its sheets is calculated in layers (it has layer attributes)
     */
    public static boolean hasLayerReport4Template(com.fr.main.TemplateWorkBook book) {
        return book != null && book.hasLayerReport();
    }
}
