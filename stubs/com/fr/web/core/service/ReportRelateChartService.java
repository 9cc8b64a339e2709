package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the browser-side chart library (not part of this code) asks this op for the charts of report cells that are refreshed together (op "chart" itself is the chart module's).
 * That host is not rebuilt here, so this service only holds its op ("fr_relatechart") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class ReportRelateChartService extends NoSessionIDService {

    /**
     * @return "fr_relatechart"
     */
    public String actionOP() {
        return "fr_relatechart";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_relatechart serves a host that is not part of this build");
    }
}
