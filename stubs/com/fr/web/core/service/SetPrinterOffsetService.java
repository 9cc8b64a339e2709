package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the client-side printers' offsets are set through this op by the print clients.
 * That host is not rebuilt here, so this service only holds its op ("fr_printoffset") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class SetPrinterOffsetService extends NoSessionIDService {

    /**
     * @return "fr_printoffset"
     */
    public String actionOP() {
        return "fr_printoffset";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_printoffset serves a host that is not part of this build");
    }
}
