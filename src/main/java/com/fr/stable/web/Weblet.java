package com.fr.stable.web;

import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * A thing the server shows on the web (a report template, a chart, ...): a request that names one
 * gets a new session for it.
 */
public interface Weblet {

    /**
     * Makes the session that shows this weblet for a request.
     *
     * @param req          the request that names the weblet
     * @param parameterMap the request's parameters, by name
     * @return the new session, not yet registered
     * @throws Exception when the weblet cannot be opened (such as a template that cannot be read)
     */
    SessionIDInfor createSessionIDInfor(HttpServletRequest req, Map<String, Object> parameterMap) throws Exception;

    /**
     * Answers the request that names this weblet: opens its session (see
     * {@link com.fr.web.core.SessionDealWith#generateSessionID}) and answers the session's page.
     *
     * @param req the request
     * @param res the response
     * @throws Exception when the page cannot be answered
     */
    void dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
