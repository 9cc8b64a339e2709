package com.fr.form.web;

import com.fr.base.ContentWriter;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The content of a form session's page, op "fr_form": cmd "form_content" answers one element case
 * (parameter "reportIndex", from 0) as HTML through the content writer that the engine marks
 * ("com.fr.base.ContentWriter").
 */
public class FormService implements Service {

    /**
     * Shared by every request, as the action keeps no state.
     */
    private static final ActionCMD[] ACTIONS = {new FormContentAction()};

    public String actionOP() {
        return "fr_form";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The dispatcher runs the action whose getCMD matches the request's cmd.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /** One element case as HTML. */
    private static class FormContentAction implements ActionCMD {
        public String getCMD() {
            return "form_content";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) {
            // Set before the writer writes, as the content type must come before the body.
            res.setContentType("text/html;charset=UTF-8");
            // The writer is looked up by its mark on each request.
            StableFactory.getMarkedInstanceObjectFromClass("com.fr.base.ContentWriter", ContentWriter.class)
                    .formWriteContentAction(req, res, sessionID);
        }
    }
}
