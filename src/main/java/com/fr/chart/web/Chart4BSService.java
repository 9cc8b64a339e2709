package com.fr.chart.web;

import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Handles op "chart": cmd "writer_out_html" answers, as JSON, the drawing configuration of one
 * chart that a page registered in its session (the URL that EChartPaintUtils gives each chart).
 */
public class Chart4BSService implements Service {

    /** The command that answers a chart's configuration. */
    public static final String CMD_WRITER_OUT_HTML = "writer_out_html";

    /**
     * This is the only command handled under op "chart".
     */
    private static final ActionCMD[] ACTIONS = {
            new ActionCMD() {
                public String getCMD() {
                    return CMD_WRITER_OUT_HTML;
                }

                public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
                    writeChartConfig(req, res, sessionID);
                }
            }
    };

    public String actionOP() {
        return "chart";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /**
     * Writes the configuration kept under the request's chartID (cjk encoded) in the session;
     * answers 404 when the session holds none.
     */
    private static void writeChartConfig(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The page sends the id cjk encoded, and it must be decoded to match the key it was
        // registered under.
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));
        // A request made outside a session may carry its session id as a parameter instead.
        if (sessionID == null) {
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        Object source = ChartWebSource.getChartSource(sessionID, chartID);
        // Anything but a map, including null for an unknown id or session, is answered with 404.
        if (!(source instanceof Map)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart " + chartID);
            return;
        }
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(new JSONObject((Map) source).toString());
        writer.flush();
        writer.close();
    }
}
