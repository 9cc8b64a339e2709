package com.fr.web.core.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.json.JSONObject;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op "fr_custom_event": a custom event of a fill-in page has the server calculate a formula
 * (parameter "formula") with the parameters of the report session. The answer is
 * {"success": true, "value": ...}, or success false with the message when the formula cannot be
 * calculated; a request without a report session gets 400 (bad request).
 */
public class CustomEventService implements Service {

    public String actionOP() {
        return "fr_custom_event";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Without a session id there is no lookup; info stays null and the request gets 400 below.
        SessionIDInfor info = sessionID == null ? null : SessionDealWith.getSessionIDInfor(sessionID);
        String formula = WebUtils.getHTTPRequestParameter(req, "formula");
        if (!(info instanceof ReportSession) || StringUtils.isBlank(formula)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "A report session and a formula are needed");
            return;
        }
        Calculator c = Calculator.createCalculator();
        // Names in the formula resolve to the report session's parameters through this name space.
        c.pushNameSpace(ParameterMapNameSpace.create(((ReportSession) info).getParameterMap4Execute4Consisent()));
        JSONObject jo = new JSONObject();
        try {
            // A leading "=" is added only when missing, so "1+2" and "=1+2" calculate alike.
            Object value = Values.unwrap(c.evalValue(formula.startsWith("=") ? formula : "=" + formula));
            jo.put("success", true);
            // Null and the formula NULL become an empty string. Numbers and booleans stay JSON
            // values, and anything else is sent as its text.
            jo.put("value", value == null || value == Primitive.NULL ? "" : value instanceof Number || value instanceof Boolean ? value : value.toString());
        } catch (UtilEvalError e) {
            jo.put("success", false);
            jo.put("message", e.getMessage());
        }
        WebUtils.printAsString(res, jo.toString());
    }
}
