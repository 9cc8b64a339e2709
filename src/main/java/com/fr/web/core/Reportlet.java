package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.RTypeService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Map;

/**
 * A report template that a request names (parameter "reportlet", a path under reportlets/). Its
 * session calculates the template with the request's parameters in the mode the request's "op"
 * names ("page" when it names none, or one no actor is registered for), and the first answer
 * is the loading page of that mode ({@link RTypeService#dealWithLoading}).
 */
public abstract class Reportlet implements Weblet {

    /** The mode a request gets when it names none. */
    public static final String DEFAULT_ACTOR = "page";

    private final String path;

    /**
     * @param path the template's path under reportlets/
     */
    protected Reportlet(String path) {
        this.path = path;
    }

    /**
     * @return the template's path under reportlets/
     */
    public String getPath() {
        return path;
    }

    /**
     * Reads the template anew (each session gets its own copy).
     *
     * @return the template
     * @throws Exception when it cannot be read ({@link java.io.FileNotFoundException} when it is not there)
     */
    public abstract TemplateWorkBook createTemplateWorkBook() throws Exception;

    /**
     * A session on the template, in the mode the request names.
     */
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, Map<String, Object> parameterMap) throws Exception {
        // actorOf already falls back to "page", so null here means not even a page actor is
        // registered.
        Actor actor = actorOf(req);
        if (actor == null) {
            throw new IllegalStateException("No mode to show the template " + path + " in");
        }
        // The template is read anew for every session, so one session's calculation does not reach
        // another's. A FileNotFoundException from reading reaches generateSessionID, which answers
        // 404.
        return new ReportSession(req.getRemoteAddr(), path, createTemplateWorkBook(), parameterMap, actor);
    }

    /**
     * Opens the session and answers the loading page of its mode (the parameter panel is asked
     * for when the template has one).
     */
    public void dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Null means generateSessionID has already sent the error status, so nothing more may be
        // written.
        String sessionID = SessionDealWith.generateSessionID(req, res, this);
        if (sessionID == null) {
            return;
        }
        req.setAttribute(ReportDispatcher.SESSION_ID, sessionID);
        // The cast holds while createSessionIDInfor makes a ReportSession, as it does here.
        ReportSession session = (ReportSession) SessionDealWith.getSessionIDInfor(sessionID);
        // The content type is set before the writer is taken, so the page goes out as UTF-8.
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        RTypeService.dealWithLoading(new ReportRepositoryDeal(req, session), writer, session.getActor(), true);
    }

    /** The actor of the mode the request's op names, else the page actor. */
    private static Actor actorOf(HttpServletRequest req) {
        String op = WebUtils.getHTTPRequestParameter(req, ReportDispatcher.OP);
        // A blank op, or one without a registered actor, falls back to "page". For example, op
        // "write" with no such actor gives the page mode.
        Actor actor = StringUtils.isBlank(op) ? null : ActorFactory.getActor(op);
        return actor != null ? actor : ActorFactory.getActor(DEFAULT_ACTOR);
    }
}
