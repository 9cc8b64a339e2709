package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the print applet in the user's browser asks this op for the pages to send to a client printer.
 * That host is not rebuilt here, so this service only holds its op ("fr_applet") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class AppletPrintService extends NoSessionIDService {

    /**
     * @return "fr_applet"
     */
    public String actionOP() {
        return "fr_applet";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_applet serves a host that is not part of this build");
    }
}
