package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service of the server. The dispatcher picks the service whose {@link #actionOP()} equals
 * the request's "op" parameter and hands the request to {@link #process}.
 */
public interface Service {

    /**
     * The value of the request parameter "op" that this service answers.
     *
     * @return the op value
     */
    String actionOP();

    /**
     * Answers a request whose op is {@link #actionOP()}.
     *
     * @param req       the request
     * @param res       the response
     * @param op        the op of the request
     * @param sessionID the session id of the request, or null when it has none
     * @throws Exception if the request cannot be answered
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
