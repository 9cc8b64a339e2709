package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that works without a report session: the dispatcher does not look up or check a
 * session for it, and its requests need no op-specific handling beyond
 * {@link #process(HttpServletRequest, HttpServletResponse, String)}.
 */
public abstract class NoSessionIDService implements Service {

    /**
     * Hands the request to {@link #process(HttpServletRequest, HttpServletResponse, String)}; the op
     * is always {@link #actionOP()} and is not needed again.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Three arguments select the abstract overload, so this does not call itself. The op is
        // dropped, and the session id is passed on unchecked, possibly null.
        process(req, res, sessionID);
    }

    /**
     * Answers the request.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the session id the request carries, which may be null or unknown
     * @throws Exception if the request cannot be answered
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
