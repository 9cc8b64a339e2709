package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that needs no report session: the session id the dispatcher passes is not used.
 */
public abstract class ActionNoSessionCMD implements ActionCMD {

    /**
     * Hands the request to {@link #actionCMD(HttpServletRequest, HttpServletResponse)}.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session id stops here, so subclasses write only the two-argument form.
        actionCMD(req, res);
    }

    /**
     * Answers the request.
     *
     * @param req the request
     * @param res the response to write
     * @throws Exception when the request cannot be answered
     */
    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
