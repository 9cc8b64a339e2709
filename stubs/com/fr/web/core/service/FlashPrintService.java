package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the Flash print client in the user's browser asks this op for the pages to print.
 * That host is not rebuilt here, so this service only holds its op ("fr_flash") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class FlashPrintService extends NoSessionIDService {

    /**
     * @return "fr_flash"
     */
    public String actionOP() {
        return "fr_flash";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_flash serves a host that is not part of this build");
    }
}
