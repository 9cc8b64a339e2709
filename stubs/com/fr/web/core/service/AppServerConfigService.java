package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the server's settings pages in the user's browser (not part of this code) read and save the settings through this op.
 * That host is not rebuilt here, so this service only holds its op ("fr_server") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class AppServerConfigService extends NoSessionIDService {

    /**
     * @return "fr_server"
     */
    public String actionOP() {
        return "fr_server";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_server serves a host that is not part of this build");
    }
}
