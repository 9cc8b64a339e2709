package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op "fr_excel_submit": how far the running submit of the session is: {"running": false} when
 * none runs, else its phase and the share of that phase done (0 to 1).
 */
public class ExcelSubmitService implements Service {

    public String actionOP() {
        return "fr_excel_submit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The progress is looked up by the session id, and none means no submit is running for
        // that session.
        ESProgressPercent progress = ExcelSubmitManager.getProgress(sessionID);
        JSONObject jo = new JSONObject();
        jo.put("running", progress != null);
        if (progress != null) {
            // Phase and percent are read by separate synchronized calls, so they may come from
            // different updates.
            jo.put("phase", progress.getPhase());
            jo.put("percent", progress.getPercent());
        }
        WebUtils.printAsString(res, jo.toString());
    }
}
