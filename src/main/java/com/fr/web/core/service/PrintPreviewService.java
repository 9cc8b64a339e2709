package com.fr.web.core.service;

import com.fr.stable.PreviewActor;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * The print preview of a report session, op "fr_printpreview": the page (page.html) in the
 * preview mode, which shows the session's reports as its own mode configures them
 * ({@link PreviewActor} around the session's actor).
 */
public class PrintPreviewService implements Service {

    public String actionOP() {
        return "fr_printpreview";
    }

    /**
     * Answers the preview page; a session that is not open gets the error page.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A session that is not open has already been answered with the error page, so this just
        // returns.
        ReportSession reportSession = ReportSession.getOrAnswerTimeout(req, res, sessionID);
        if (reportSession == null) {
            return;
        }
        // The preview wraps the session's own actor, so it shows the reports as that mode
        // configures them.
        PreviewActor preview = new PreviewActor(reportSession.getActor());
        // The template context is built first, then flushed to the response with the same session.
        Map<String, Object> templates = preview.createContext4Tpl(req, reportSession);
        preview.flushHtml(req, res, templates, reportSession);
    }
}
