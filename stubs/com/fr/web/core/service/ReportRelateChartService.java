package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the browser-side chart library (not part of this code) asks this op for the HTML of the charts in report cells (EChartPaintUtils builds the links).
 * That host is not rebuilt here, so this service only holds its op ("chart") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class ReportRelateChartService extends NoSessionIDService {

    /**
     * @return "chart"
     */
    public String actionOP() {
        return "chart";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op chart serves a host that is not part of this build");
    }
}
