package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.PageChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.cache.ReportCache;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Map;

/**
 * The common part of the actors: the configuration of the page's content panel (its mode, the
 * session, the toolbars), which sheets the page shows, and the defaults of a mode that
 * calculates the whole template before showing it, without widgets, relations or paging.
 */
public abstract class AbstractActor implements Actor {

    /** The kind of toolbars of the paged page, see {@link ReportUtils#getToolBarFromWorkBook}. */
    protected static final int TOOLBAR_PAGE = 0;

    /**
     * @return false: the whole template is calculated at once
     */
    public boolean canCalculateOnDemand() {
        return false;
    }

    /**
     * @return true: every cell is calculated before the result is built
     */
    public boolean willPreCalculate() {
        return true;
    }

    /**
     * @return false
     */
    public boolean canBeUseForSchedule() {
        return false;
    }

    /**
     * @return true: the cells' scripts are built for each page
     */
    public boolean isDynamicJavaScript() {
        return true;
    }

    /**
     * @return false: the cells keep no widgets
     */
    public boolean hasWidget() {
        return false;
    }

    /**
     * @return false: no relations between cells are kept
     */
    public boolean considerBuildRelation() {
        return false;
    }

    /**
     * @return false: poly sheets are calculated as a whole
     */
    public boolean supportPolyExecute() {
        return false;
    }

    /**
     * @return false: the result is shown as one page
     */
    public boolean isPageByPage(HttpServletRequest request) {
        return false;
    }

    /**
     * Puts the value a present gave into a result cell: the cell shows that value in place of
     * its own.
     */
    public void present(CellElement cellElement, Present present, Object value) {
        cellElement.setValue(value);
    }

    /**
     * Lets a cell of a result sheet be swapped out of memory, or not.
     */
    public void cacheCellElement(AbstractResECWorkSheet sheet, int column, int row, boolean cache) {
        sheet.cacheCellElement(column, row, cache);
    }

    /**
     * The toolbars that the session's template sets for this mode's page.
     *
     * @param repo the request's page data
     * @return the toolbars, null when the template sets none
     */
    public ToolBarManager[] getDefineToolBars(Repository repo) {
        ReportSessionIDInfor session = reportSession(repo);
        // Without a report session there is no template to take toolbars from, and toolbarManagers
        // then falls back to the default toolbar.
        return session == null ? null : ReportUtils.getToolBarFromWorkBook(session.getContextBook(), toolBarType());
    }

    /**
     * @return which of the template's toolbars this mode's page shows
     */
    protected int toolBarType() {
        return TOOLBAR_PAGE;
    }

    /**
     * The toolbars of this mode's page: the template's, else the default toolbar.
     *
     * @param repo the request's page data
     * @return the toolbars
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        ToolBarManager[] managers = getDefineToolBars(repo);
        // This never returns null, so panelConfig can loop over the result without a check.
        return managers != null ? managers : new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
    }

    /**
     * The configuration of the page's content panel: the mode ("rtype"), the session
     * ("sessionID"), the number of reports ("reportCount") and the toolbars ("toolbars").
     */
    public JSONObject panelConfig(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("rtype", panelType());
        jo.put("sessionID", repo.getSessionID());
        jo.put("reportCount", getReportCountInRepo(repo));
        JSONArray toolbars = new JSONArray();
        // A calculator of another kind is passed on as null, and each toolbar builds its
        // configuration without one.
        Calculator calculator = repo.getCalculator() instanceof Calculator ? (Calculator) repo.getCalculator() : null;
        for (ToolBarManager manager : toolbarManagers(repo)) {
            toolbars.put(manager.toJSONConfig(repo, calculator));
        }
        jo.put("toolbars", toolbars);
        return jo;
    }

    /**
     * For each report of the session, whether the page shows it: all of them, or only the one
     * of {@link #calculateCurrentSheetIndex(Repository)}.
     */
    public JSONArray processMultipleSheet(Repository repo) throws JSONException {
        int count = getReportCountInRepo(repo);
        int current = calculateCurrentSheetIndex(repo);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < count; i++) {
            // A negative index marks every report shown. For example, count 3 and current 1 give
            // [false, true, false].
            ja.put(current < 0 || current == i);
        }
        return ja;
    }

    /**
     * The one report the page shows when the session was opened with "__singlesheet__" true:
     * its parameter "reportIndex" (0 when missing, not a number or out of range); -1 otherwise,
     * when every report is shown.
     */
    public int calculateCurrentSheetIndex(Repository repo) {
        // Without a session every report is shown.
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        if (session == null) {
            return -1;
        }
        Map<String, Object> parameters = session.getParameterMap();
        // String.valueOf turns a missing value into "null", so only an explicit "true" (in any
        // case) selects a single sheet.
        if (!"true".equalsIgnoreCase(String.valueOf(parameters.get("__singlesheet__")))) {
            return -1;
        }
        int index;
        try {
            // A missing reportIndex becomes "null" here and fails to parse, so it falls to 0 like
            // any text that is not a number.
            index = Integer.parseInt(String.valueOf(parameters.get("reportIndex")).trim());
        } catch (NumberFormatException e) {
            index = 0;
        }
        // An index outside 0..count-1 gives 0. With no reports at all, every index gives 0.
        return index < 0 || index >= getReportCountInRepo(repo) ? 0 : index;
    }

    /**
     * @return the number of reports of the session's template, 0 without a report session
     */
    public int getReportCountInRepo(Repository repo) {
        ReportSessionIDInfor session = reportSession(repo);
        // Page data without a report session counts as having no reports, so processMultipleSheet
        // gives an empty array.
        return session == null ? 0 : session.getReportCount();
    }

    /**
     * The web settings a mobile page takes for a session.
     *
     * @param request the request
     * @param session the session
     * @return the settings as JSON, null when the mode gives none
     * @throws JSONException when the JSON cannot be built
     */
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest request, ReportSessionIDInfor session) throws JSONException {
        return null;
    }

    /**
     * Writes the page of a session (page.html filled with the given values).
     *
     * @param request        the request
     * @param response       the response
     * @param templates      the values of the page's placeholders
     * @param sessionIDInfor the session
     * @throws IOException when the page cannot be written
     */
    public void flushHtml(HttpServletRequest request, HttpServletResponse response, Map<String, Object> templates,
                          ReportSessionIDInfor sessionIDInfor) throws IOException {
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", response, templates);
    }

    /** The report session of the page data, null when it has none. */
    private static ReportSessionIDInfor reportSession(Repository repo) {
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        // Sessions of other kinds are treated like a missing session.
        return session instanceof ReportSessionIDInfor ? (ReportSessionIDInfor) session : null;
    }

    /**
     * Each report cut into pages of its own paper settings.
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        // Without a result book there are no pages, and null is returned.
        return book == null ? null : book.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(book));
    }

    /**
     * The values of the page's template for a session in this mode (see
     * {@link ReportWebUtils#context4PageTpl}).
     *
     * @param req     the request
     * @param session the session
     * @return the values by placeholder name
     */
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor session) {
        return ReportWebUtils.context4PageTpl(req, session, this);
    }

    /**
     * Takes a template's current cache time into the caches of its results, so that a changed
     * time applies from the next read on.
     *
     * @param wb the template
     */
    public void updateCacheTime(TemplateWorkBook wb) {
        ReportCache.updateValidTime(wb);
    }

    /**
     * @return a plain result block
     */
    public ResultECBlock createResultECBlock() {
        return new ResultECBlock();
    }

    /** The paged view's calculated chart block. */
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter) {
        return new PageChartBlock(painter);
    }
}
