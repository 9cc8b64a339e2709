package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the licence service, which stands outside this build, gives the registration note written into exports.
 * That host is not rebuilt here, so this service only holds its op ("fr_reginfo") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class EngineExportRegInfoService extends NoSessionIDService {

    /**
     * @return "fr_reginfo"
     */
    public String actionOP() {
        return "fr_reginfo";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_reginfo serves a host that is not part of this build");
    }
}
