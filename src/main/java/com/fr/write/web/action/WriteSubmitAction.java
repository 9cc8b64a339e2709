/*
 * Handles a submit request from start to answer. actionCMD runs WriteVerifyAction.verify first,
 * calls submit only when no check fails, and prints one JSON answer whose success flag and
 * failures or message come from whichever branch ran. submit walks the session's sheets and passes
 * the same conMap to each ReportWriteAttr.submit, so the connections in it are shared across
 * sheets. commitAll commits those connections only after every sheet has run. The finally block
 * ends the progress entry and closes every connection, rolling each one back first unless the
 * commit finished.
 */
package com.fr.write.web.action;

import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSession;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.web.utils.WebUtils;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.WriteSubmitException;
import com.fr.write.web.excel.ExcelSubmitManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * cmd "submit_w_report": submits the fill-in sheets of the session. The checks run first; when
 * one fails nothing is written and the answer lists the failures. Then every sheet's submitters
 * run in one transaction: the connections they share are committed together at the end, or all
 * rolled back when any submitter fails.
 */
public class WriteSubmitAction implements ActionCMD {

    public String getCMD() {
        return "submit_w_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject jo = new JSONObject();
        try {
            ReportSession session = WriteWebUtils.getSession(sessionID);
            JSONArray failures = WriteVerifyAction.verify(session);
            // A non-empty failure list skips submit entirely, so no submitter runs and the answer
            // carries the failures instead of a message.
            if (failures.length() > 0) {
                jo.put("success", false);
                jo.put("failures", failures);
            } else {
                submit(session, sessionID);
                jo.put("success", true);
            }
        } catch (WriteSubmitException e) {
            jo.put("success", false);
            jo.put("message", e.getMessage());
            jo.put("builtinFail", e.isBuiltinFail());
        } catch (WriteException e) {
            jo.put("success", false);
            jo.put("message", e.getMessage());
        }
        // Any other exception, including those that verify declares as Exception, skips this print
        // and propagates out of actionCMD.
        WebUtils.printAsString(res, jo.toString());
    }

    /**
     * Runs the submitters of every fill-in sheet over shared connections, committed together.
     * Meanwhile the progress of the submit is kept for the session (ExcelSubmitManager).
     */
    static void submit(ReportSession session, String sessionID) throws WriteException {
        Map params = session.getParameterMap4Execute4Consisent();
        // Registers a fresh progress for this session and places it in the parameter map that
        // every submitter receives.
        params.put(ESProgressPercent.ES_PROCESS_TAG, ExcelSubmitManager.start(sessionID));
        // Filled through the submitters. commitAll and the finally block read its values as
        // Connections, and its keys appear in the commit error message.
        Map conMap = new HashMap();
        boolean committed = false;
        try {
            for (int i = 0; i < session.getReportCount(); i++) {
                ResultReport report = session.getReport2Show(i);
                // Sheets that are not both WBProvider and WriteECReport are skipped. So are sheets
                // whose write attribute is not a ReportWriteAttr.
                if (!(report instanceof WBProvider) || !(report instanceof WriteECReport)) {
                    continue;
                }
                ReportWriteAttrProvider attr = ((WBProvider) report).getReportWriteAttr();
                if (attr instanceof ReportWriteAttr) {
                    ((ReportWriteAttr) attr).submit((WriteECReport) report, session.getContextBook(), params, true, conMap);
                }
            }
            commitAll(conMap);
            // Set only once commitAll returns. If any submitter or any commit throws, it stays
            // false and the finally block rolls back every connection in the map.
            committed = true;
        } finally {
            // Runs on success and failure alike, so ExcelSubmitManager.getProgress returns null
            // for this session afterwards.
            ExcelSubmitManager.finish(sessionID);
            for (Iterator it = conMap.values().iterator(); it.hasNext(); ) {
                Connection con = (Connection) it.next();
                if (!committed) {
                    DBUtils.rollback(con);
                }
                DBUtils.closeConnection(con);
            }
        }
    }

    private static void commitAll(Map conMap) throws WriteSubmitException {
        for (Iterator it = conMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Connection con = (Connection) entry.getValue();
            try {
                // Under JDBC, commit on a closed or auto-commit connection throws, so those are
                // skipped. The first SQLException stops the loop, leaving later connections
                // uncommitted.
                if (!con.isClosed() && !con.getAutoCommit()) {
                    con.commit();
                }
            } catch (SQLException e) {
                // The map key names which connection failed, and the SQL message is appended on a
                // new line.
                throw new WriteSubmitException("Could not commit to Database : " + entry.getKey() + "\n" + e.getMessage(), e);
            }
        }
    }
}
