package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the browser-side script library (not part of this code) asks this op to encrypt the parameters it puts in links.
 * That host is not rebuilt here, so this service only holds its op ("fr_encrypt") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class EncryptionService extends NoSessionIDService {

    /**
     * @return "fr_encrypt"
     */
    public String actionOP() {
        return "fr_encrypt";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_encrypt serves a host that is not part of this build");
    }
}
