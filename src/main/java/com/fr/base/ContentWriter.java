package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the content of a form's report into the form's page; the engine marks its writer in the
 * StableFactory as "com.fr.base.ContentWriter".
 */
public interface ContentWriter {

    /**
     * Answers the HTML of the report (parameter "reportIndex") of a session.
     *
     * @param request   the request
     * @param response  the response
     * @param sessionID the session
     */
    void formWriteContentAction(HttpServletRequest request, HttpServletResponse response, String sessionID);
}
