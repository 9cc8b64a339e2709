/*
 * Answers op "fr_page" by passing the request to the dispatcher, which runs the page_content
 * action. That action finds the report session and reads the report and page numbers. It checks
 * them against the actor's page sets and renders the chosen page through HTMLOutlet, using a cell
 * writer that suits the report's kind. The HTML and the page counts go back as one JSON object; an
 * index out of range gets 404 before anything is rendered.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.web.chwriter.WriteCellWriter;
import com.fr.write.web.chwriter.WritePageCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The content of the paged page of a report session, op "fr_page": cmd "page_content" answers
 * one page (parameter "pn", from 1) of one report ("reportIndex", from 0) as JSON: its HTML
 * between the report's header and footer ("html"), the number of pages of the report
 * ("reportTotalPage") and the page's number ("currentPageIndex"). The pages are those of the
 * session's actor; the cells of a fill-in sheet are written with their editors and widgets
 * ({@link WriteCellWriter}).
 */
public class PageService implements Service {

    /**
     * Shared by every request; the dispatcher picks the action whose cmd matches.
     */
    private static final ActionCMD[] ACTIONS = {new PageContentAction()};

    public String actionOP() {
        return "fr_page";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /** One page of one report as HTML. */
    private static class PageContentAction implements ActionCMD {
        public String getCMD() {
            return "page_content";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // When no session comes back, the method stops without writing anything more.
            ReportSession reportSession = ReportSession.getOrAnswerTimeout(req, res, sessionID);
            if (reportSession == null) {
                return;
            }
            // Missing or unparsable values fall back to the first report (0) and the first page
            // (1).
            int reportIndex = intParameter(req, "reportIndex", 0);
            int pn = intParameter(req, "pn", 1);
            ResultWorkBook book = reportSession.getResultWorkBook();
            PageSetChainProvider chain = reportSession.getActor().getPageSet(book);
            // The report index must name an existing page set: with two page sets, reportIndex 2
            // or -1 gets 404.
            if (chain == null || reportIndex < 0 || reportIndex >= chain.getPageSetCount()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No report " + reportIndex);
                return;
            }
            PageSetProvider pages = chain.getPageSet(reportIndex);
            if (pn < 1 || pn > pages.size()) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + pn);
                return;
            }
            ReportRepositoryDeal repo = new ReportRepositoryDeal(req, reportSession);
            // pn counts from 1 while getPage counts from 0, so pn 3 reads page index 2; the page
            // is then scaled to the request's resolution.
            ReportPageProvider page = pages.getPage(pn - 1).deriveResolution(repo.getResolution());
            ResultReport report = reportSession.getReport2Show(reportIndex);
            // A fill-in sheet (both WBProvider and ECReport) gets the page writer wrapping a
            // WriteCellWriter, so its cells carry editors; any other report gets the plain
            // PageCellWriter.
            CellHtmlWriter cellWriter = report instanceof WBProvider && report instanceof ECReport
                    ? new WritePageCellWriter(repo, reportIndex, page, (ECReport) report,
                    new WriteCellWriter(repo, reportIndex, page.getReportSettings(), (CalculatableReport) report))
                    : new PageCellWriter(repo, reportIndex, page.getReportSettings());
            HTMLOutlet outlet = new HTMLOutlet(page, cellWriter, repo);
            outlet.setShowHeaderAndFooter(true);
            JSONObject jo = new JSONObject();
            jo.put("html", outlet.out().toHtml());
            jo.put("reportTotalPage", pages.size());
            jo.put("currentPageIndex", pn);
            res.setContentType("application/json;charset=UTF-8");
            WebUtils.printAsString(res, jo.toString());
        }

        private static int intParameter(HttpServletRequest req, String name, int defaultValue) {
            String value = WebUtils.getHTTPRequestParameter(req, name);
            try {
                // The value is trimmed first, so " 2 " gives 2; null, or text such as "two", gives
                // the default.
                return value == null ? defaultValue : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }
}
