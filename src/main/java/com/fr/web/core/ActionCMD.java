package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One command of a web service: a service dispatches a request to the action whose
 * {@link #getCMD()} equals the request's cmd parameter.
 */
public interface ActionCMD {

    /**
     * @return the value of the cmd parameter this action answers
     */
    String getCMD();

    /**
     * Answers the request.
     *
     * @param req       the request
     * @param res       the response to write
     * @param sessionID the id of the report session the request belongs to, or null
     * @throws Exception when the request cannot be answered
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
