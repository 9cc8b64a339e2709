package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the remote designer client talks to the server's environment through this op.
 * That host is not rebuilt here, so this service only holds its op ("fr_remote_design") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class RemoteDesignService extends NoSessionIDService {

    /**
     * @return "fr_remote_design"
     */
    public String actionOP() {
        return "fr_remote_design";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_remote_design serves a host that is not part of this build");
    }
}
