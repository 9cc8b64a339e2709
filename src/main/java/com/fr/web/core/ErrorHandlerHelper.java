package com.fr.web.core;

import com.fr.general.FRLogger;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Answers the requests that the server cannot serve (such as one whose session has timed out)
 * with a page that tells why.
 */
public final class ErrorHandlerHelper {

    /**
     * The handler holds no fields, so one instance answers every request.
     */
    private static final ErrorHandler DEFAULT = new ErrorHandler();

    private ErrorHandlerHelper() {
    }

    /**
     * @return the error handler
     */
    public static ErrorHandler getErrorHandler() {
        return DEFAULT;
    }

    /**
     * Logs the failure and answers it with the status 400 and a short HTML page showing the
     * message.
     */
    public static class ErrorHandler {

        /**
         * @param req     the request
         * @param res     the response
         * @param message why the request cannot be served
         */
        public void error(HttpServletRequest req, HttpServletResponse res, String message) {
            FRLogger.getLogger().error(message);
            // The message is logged before this check, so it is kept even when the response is
            // committed. After commit the status and headers can no longer be set.
            if (res.isCommitted()) {
                return;
            }
            try {
                res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                res.setContentType("text/html;charset=UTF-8");
                PrintWriter writer = res.getWriter();
                new Tag("html").sub(new Tag("body").sub(new Tag("div").cls("fr-error").sub(new TextHtml(message))))
                        .writeHtml(writer);
                writer.flush();
            } catch (IOException e) {
                FRLogger.getLogger().error("The error page cannot be written: " + e.getMessage(), e);
            }
        }
    }
}
