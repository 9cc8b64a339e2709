package com.fr.write.web.action;

import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.write.ValueVerifier;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Collection;
import java.util.Map;

/**
 * cmd "write_verify": runs the checks of every fill-in sheet of the session; the answer lists the
 * checks that failed (reportIndex, message, the cells at fault, type 1 failed or 2 not
 * evaluable) and is a success when there are none.
 */
public class WriteVerifyAction implements ActionCMD {

    public String getCMD() {
        return "write_verify";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        try {
            JSONArray failures = verify(WriteWebUtils.getSession(sessionID));
            JSONObject jo = new JSONObject();
            // Success exactly when no check failed. "failures" is always present, possibly empty.
            jo.put("success", failures.length() == 0);
            jo.put("failures", failures);
            WebUtils.printAsString(res, jo.toString());
        } catch (WriteException e) {
            WriteWebUtils.writeFailure(res, e.getMessage());
        }
    }

    /**
     * @return the failed checks of all the fill-in sheets of the session
     */
    static JSONArray verify(ReportSession session) throws Exception {
        JSONArray failures = new JSONArray();
        for (int i = 0; i < session.getReportCount(); i++) {
            ResultReport report = session.getReport2Show(i);
            // Sheets that are not fill-in are skipped. The reportIndex in the answer is still the
            // index among all sheets of the session.
            if (!(report instanceof WBProvider)) {
                continue;
            }
            Verifier[] results = ((WBProvider) report).checkVerifiers();
            for (Verifier v : results) {
                // A verifier that is not a SimpleVerifier has no type of its own and counts as
                // failed (type 1).
                int type = v instanceof SimpleVerifier ? ((SimpleVerifier) v).getType() : SimpleVerifier.TYPE_FAILED;
                // Passed checks leave no entry in the answer.
                if (type == SimpleVerifier.TYPE_PASSED) {
                    continue;
                }
                JSONObject jo = new JSONObject();
                jo.put("reportIndex", i);
                jo.put("message", v.getMessage());
                // A null list of cells becomes an empty array, so "columnRows" is always an array.
                jo.put("columnRows", new JSONArray(v.getColumnRows() == null ? new String[0] : v.getColumnRows()));
                jo.put("type", type);
                if (v instanceof ValueVerifier && ((ValueVerifier) v).getSheetColumnRowMap() != null) {
                    // the cells at fault on each sheet the check reads, by sheet index
                    JSONObject sheets = new JSONObject();
                    for (Object o : ((ValueVerifier) v).getSheetColumnRowMap().entrySet()) {
                        Map.Entry e = (Map.Entry) o;
                        JSONArray cells = new JSONArray();
                        for (Object cr : (Collection) e.getValue()) {
                            cells.put(String.valueOf(cr));
                        }
                        // JSON object keys are strings, so each sheet index is sent as text, e.g.
                        // 0 as "0".
                        sheets.put(String.valueOf(e.getKey()), cells);
                    }
                    jo.put("sheetColumnRows", sheets);
                }
                failures.put(jo);
            }
        }
        // The array is empty when every check passed or the session has no fill-in sheet.
        return failures;
    }
}
