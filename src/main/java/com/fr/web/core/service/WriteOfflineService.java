package com.fr.web.core.service;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Iterator;

/**
 * op "fr_write_offline": the data of the session's fill-in sheets for filling in offline, where
 * the page's own calculator recalculates the formulas: for each sheet its name and cells, each
 * with its value and, for a cell that keeps a formula, the formula as rewritten for the cell.
 * A request without a report session gets 400 (bad request).
 */
public class WriteOfflineService implements Service {

    public String actionOP() {
        return "fr_write_offline";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        SessionIDInfor info = sessionID == null ? null : SessionDealWith.getSessionIDInfor(sessionID);
        if (!(info instanceof ReportSession)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No report session " + sessionID);
            return;
        }
        ReportSession session = (ReportSession) info;
        JSONArray reports = new JSONArray();
        for (int i = 0; i < session.getReportCount(); i++) {
            ResultReport report = session.getReport2Show(i);
            if (report instanceof WBProvider && report instanceof ECReport) {
                JSONObject jo = new JSONObject();
                jo.put("reportIndex", i);
                jo.put("name", session.getReportName(i));
                jo.put("cells", cells((ECReport) report));
                reports.put(jo);
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("reports", reports);
        WebUtils.printAsString(res, jo.toString());
    }

    private static JSONArray cells(ECReport report) throws Exception {
        JSONArray cells = new JSONArray();
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            Object value = ce.getValue();
            JSONObject cell = new JSONObject();
            cell.put("cell", ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString());
            if (value instanceof Formula) {
                Formula f = (Formula) value;
                String content = value instanceof ResultFormula && ((ResultFormula) value).getTransferContent() != null
                        ? "=" + ((ResultFormula) value).getTransferContent() : f.getContent();
                cell.put("formula", content);
                value = f.getResult();
            }
            cell.put("value", value == null ? "" : value instanceof Number || value instanceof Boolean ? value : value.toString());
            cells.put(cell);
        }
        return cells;
    }
}
