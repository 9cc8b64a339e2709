package com.fr.write.web.action;

import com.fr.base.Formula;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * What the fill-in actions share: finding the session and its fill-in sheets, reading cells from
 * the request and answering in JSON.
 */
final class WriteWebUtils {

    /** The request parameter with the index of the sheet (0 when absent). */
    static final String REPORT_INDEX = "reportIndex";
    /** The request parameter with the cell's name, e.g. B2. */
    static final String CELL = "cell";

    private WriteWebUtils() {
    }

    /**
     * @return the report session of the id
     * @throws WriteException when there is no such session, or it is not a report's
     */
    static ReportSession getSession(String sessionID) throws WriteException {
        // A null id is not looked up; it fails below as no session.
        SessionIDInfor session = sessionID == null ? null : SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown id gives null, and instanceof is false for null. So unknown ids and sessions
        // of another kind both end here.
        if (!(session instanceof ReportSession)) {
            throw new WriteException("No report session " + sessionID);
        }
        return (ReportSession) session;
    }

    /**
     * @return the calculated fill-in sheet at an index of the session
     * @throws WriteException when the sheet is not a fill-in one
     */
    static WBProvider getSheet(ReportSession session, int index) throws WriteException {
        ResultReport report = session.getReport2Show(index);
        if (!(report instanceof WBProvider)) {
            throw new WriteException("Sheet " + index + " is not a fill-in sheet");
        }
        return (WBProvider) report;
    }

    static int getReportIndex(HttpServletRequest req) {
        String text = WebUtils.getHTTPRequestParameter(req, REPORT_INDEX);
        // A blank or absent parameter means sheet 0, and spaces are trimmed, so " 2 " gives 2.
        // Text that is no number throws NumberFormatException, which is not a WriteException.
        return StringUtils.isBlank(text) ? 0 : Integer.parseInt(text.trim());
    }

    /**
     * @return the cell the request names in the parameter
     * @throws WriteException when it names no valid cell
     */
    static ColumnRow getColumnRow(HttpServletRequest req, String name) throws WriteException {
        ColumnRow cr = ColumnRow.valueOf(WebUtils.getHTTPRequestParameter(req, name));
        // A name that validate rejects fails as a WriteException, so the actions answer with a
        // failure instead of working on a bad cell.
        if (!ColumnRow.validate(cr)) {
            throw new WriteException("No valid cell in parameter " + name);
        }
        return cr;
    }

    /**
     * A cell's value as the page shows it: the result of a formula, numbers, booleans and texts as
     * they are, anything else as text, nothing as "".
     */
    static Object toJSONValue(Object value) {
        if (value instanceof Formula) {
            // A formula is shown by its result, not its text. A formula with a null result gives
            // "".
            value = ((Formula) value).getResult();
        }
        if (value == null) {
            return "";
        }
        // These keep their JSON types, e.g. 3.5 stays a number and true a boolean.
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        // Any other value, e.g. a date, is sent as its toString text.
        return value.toString();
    }

    /**
     * Answers that the action failed, with the message.
     */
    static void writeFailure(HttpServletResponse res, String message) throws IOException, JSONException {
        JSONObject jo = new JSONObject();
        jo.put("success", false);
        jo.put("message", message);
        WebUtils.printAsString(res, jo.toString());
    }
}
