package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the browser-side fill-in library (not part of this code) submits cell values of a report without a write page through this op.
 * That host is not rebuilt here, so this service only holds its op ("dbcommit") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class DBCommitService extends NoSessionIDService {

    /**
     * @return "dbcommit"
     */
    public String actionOP() {
        return "dbcommit";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op dbcommit serves a host that is not part of this build");
    }
}
