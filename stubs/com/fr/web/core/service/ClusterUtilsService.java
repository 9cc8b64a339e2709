package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the peers of a server cluster ask this op for shared state.
 * That host is not rebuilt here, so this service only holds its op ("fr_cluster") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class ClusterUtilsService extends NoSessionIDService {

    /**
     * @return "fr_cluster"
     */
    public String actionOP() {
        return "fr_cluster";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_cluster serves a host that is not part of this build");
    }
}
