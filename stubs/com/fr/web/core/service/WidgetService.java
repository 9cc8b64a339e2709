package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the browser-side widget library (not part of this code) asks this op for the data of its widgets.
 * That host is not rebuilt here, so this service only holds its op ("widget") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class WidgetService extends NoSessionIDService {

    /**
     * @return "widget"
     */
    public String actionOP() {
        return "widget";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op widget serves a host that is not part of this build");
    }
}
