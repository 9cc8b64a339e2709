/*
 * Serves the pop-up chart dialog. The sourceID, or ChartHyperlink_ID when that is absent, finds a
 * session map whose ChartHyperlink_Value is a ChartHyperPoplink. Its chart collection is
 * calculated with every request parameter at the requested size. The title, width, height and
 * drawing configuration go back as one JSON object.
 */
package com.fr.chart.web;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Map;

/**
 * Answers cmd "pop_chart" of a pop-up chart hyperlink: finds the link that the page registered
 * under the request's "sourceID" (or "ChartHyperlink_ID"), calculates its charts with the
 * request's parameters, and answers {title, width, height, config} for the dialog.
 */
public class ChartPopIframeAction implements ActionCMD {

    /**
     * These sizes are used when width or height is missing or is not a whole number.
     */
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 300;

    public String getCMD() {
        return "pop_chart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String sourceID = WebUtils.getHTTPRequestParameter(req, "sourceID");
        if (sourceID == null) {
            sourceID = WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID");
        }
        Object source = ChartWebSource.getChartSource(sessionID, sourceID);
        // Each step tolerates a wrong type: a source that is not a Map, or a value that is not a
        // ChartHyperPoplink, leaves cc null and leads to the 404.
        Object link = source instanceof Map ? ((Map) source).get("ChartHyperlink_Value") : null;
        BaseChartCollection cc = link instanceof ChartHyperPoplink ? ((ChartHyperPoplink) link).getChartCollection() : null;
        if (cc == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No pop-up chart " + sourceID);
            return;
        }
        // Any parsed int, zero or negative included, is passed to the painter and echoed back in
        // the answer.
        int width = intParameter(req, "width", DEFAULT_WIDTH);
        int height = intParameter(req, "height", DEFAULT_HEIGHT);

        // The calculator holds all request parameters, including sourceID, width and height
        // themselves.
        BaseChartPainter painter = cc.createChartPainterJustTableDataAndDealFormual(
                createCalculator(req), width, height);

        JSONObject jo = new JSONObject();
        jo.put("title", ((ChartHyperPoplink) link).getChartDigTitle());
        jo.put("width", width);
        jo.put("height", height);
        // A null painter still gets an answer, with an empty config object.
        jo.put("config", painter == null ? new JSONObject() : painter.createExportJSONConfig());
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * A calculator that knows the request's parameters (the link's, cjk decoded) by name.
     */
    private static Calculator createCalculator(HttpServletRequest req) {
        Calculator c = Calculator.createCalculator();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // Each parameter is set under its own name, cjk decoded; getParameter gives only the
            // first value of a repeated parameter.
            c.set(name, CodeUtils.cjkDecode(req.getParameter(name)));
        }
        return c;
    }

    private static int intParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = WebUtils.getHTTPRequestParameter(req, name);
        try {
            // For example, " 500 " gives 500, while "abc" or a missing parameter gives the
            // default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
