package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the licence service, which stands outside this build, registers the server through this op.
 * That host is not rebuilt here, so this service only holds its op ("fr_register") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class RegisterService extends NoSessionIDService {

    /**
     * @return "fr_register"
     */
    public String actionOP() {
        return "fr_register";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_register serves a host that is not part of this build");
    }
}
