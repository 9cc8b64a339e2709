package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.web.chwriter.WriteOfflineCellWriter;
import com.fr.write.web.chwriter.WritePageCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Iterator;

/**
 * op "fr_write_offline": the data of the session's fill-in sheets for filling in offline, where
 * the page's own calculator recalculates the formulas: for each sheet its name and cells, each
 * with its value and, for a cell that keeps a formula, the formula as rewritten for the cell, and
 * the sheet's pages as HTML with the editors' configurations as the offline page needs them
 * ({@link WriteOfflineCellWriter}). A request without a report session gets 400 (bad request).
 */
public class WriteOfflineService implements Service {

    public String actionOP() {
        return "fr_write_offline";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // No id, or a session that is not a report session, gets 400.
        SessionIDInfor info = sessionID == null ? null : SessionDealWith.getSessionIDInfor(sessionID);
        if (!(info instanceof ReportSession)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No report session " + sessionID);
            return;
        }
        ReportSession session = (ReportSession) info;
        ReportRepositoryDeal repo = new ReportRepositoryDeal(req, session);
        // The page sets come from the actor, and report i is paired with page set i of this chain.
        PageSetChainProvider chain = session.getActor().getPageSet(session.getResultWorkBook());
        JSONArray reports = new JSONArray();
        for (int i = 0; i < session.getReportCount(); i++) {
            ResultReport report = session.getReport2Show(i);
            // Only fill-in sheets are sent and other reports are skipped. "reportIndex" keeps the
            // sheet's place in the book, so the indexes may have gaps.
            if (report instanceof WBProvider && report instanceof ECReport) {
                JSONObject jo = new JSONObject();
                jo.put("reportIndex", i);
                jo.put("name", session.getReportName(i));
                jo.put("cells", cells((ECReport) report));
                jo.put("html", html(repo, i, chain.getPageSet(i), (ECReport) report));
                reports.put(jo);
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("reports", reports);
        WebUtils.printAsString(res, jo.toString());
    }

    /** The pages of a sheet as HTML, its cells written for the offline page. */
    private static String html(Repository repo, int reportIndex, PageSetProvider pages, ECReport report) {
        // One offline writer serves all pages of the sheet.
        WriteOfflineCellWriter writer = new WriteOfflineCellWriter(repo, reportIndex, (CalculatableReport) report);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Each page is scaled to the client's resolution, and the pages' HTML is appended in
            // order with nothing between.
            ReportPageProvider page = pages.getPage(i).deriveResolution(repo.getResolution());
            sb.append(new HTMLOutlet(page, new WritePageCellWriter(repo, reportIndex, page, report, writer), repo).out().toHtml());
        }
        return sb.toString();
    }

    private static JSONArray cells(ECReport report) throws Exception {
        JSONArray cells = new JSONArray();
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            Object value = ce.getValue();
            JSONObject cell = new JSONObject();
            // The cell is named by its column and row as ColumnRow writes them.
            cell.put("cell", ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString());
            if (value instanceof Formula) {
                Formula f = (Formula) value;
                // A result formula with transfer content sends that content with "=" in front. Any
                // other formula sends its content as stored.
                String content = value instanceof ResultFormula && ((ResultFormula) value).getTransferContent() != null
                        ? "=" + ((ResultFormula) value).getTransferContent() : f.getContent();
                cell.put("formula", content);
                // The value sent becomes the formula's calculated result, so the offline page
                // starts from the server's result.
                value = f.getResult();
            }
            // Null becomes "", numbers and booleans stay JSON values, and everything else is sent
            // as text.
            cell.put("value", value == null ? "" : value instanceof Number || value instanceof Boolean ? value : value.toString());
            cells.put(cell);
        }
        return cells;
    }
}
