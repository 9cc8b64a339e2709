package com.fr.web.core;

import com.fr.plugin.ExtraClassManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a service's request to one of its actions: the one whose {@link ActionCMD#getCMD()}
 * equals the request parameter "cmd". An action that a plug-in registers in extra.xml for the
 * request's op and cmd ({@code <ActionCMD op cmd class>}) answers in place of the service's own.
 */
public class WebActionsDispatcher {

    /** The request parameter that names the action. */
    public static final String CMD = "cmd";

    private WebActionsDispatcher() {
    }

    /**
     * Answers the request with the action its cmd names. When no action has that cmd (or the
     * request has none), the answer is the error status 400 (bad request).
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the report session of the request, or null
     * @param actions   the service's actions
     * @return whether an action answered the request
     * @throws Exception what the action throws
     */
    public static boolean dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                           ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, CMD);
        ActionCMD action = findAction(WebUtils.getHTTPRequestParameter(req, ReportDispatcher.OP), cmd, actions);
        if (action == null) {
            // The 400 is sent here, so a caller only has to stop when false comes back.
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
            return false;
        }
        action.actionCMD(req, res, sessionID);
        return true;
    }

    /**
     * The action for an op and cmd: a plug-in's first, then the first of the given actions with
     * that cmd.
     *
     * @return the action, null when there is none
     */
    private static ActionCMD findAction(String op, String cmd, ActionCMD[] actions) {
        // A request without cmd gets no action, not even a plug-in's.
        if (cmd == null) {
            return null;
        }
        // The plug-in is asked first, so its action wins over a service action with the same cmd.
        ActionCMD plugin = ExtraClassManager.getInstance().getActionCMD(op, cmd);
        if (plugin != null) {
            return plugin;
        }
        if (actions != null) {
            for (ActionCMD action : actions) {
                // Null entries are skipped. When several actions share a cmd, the first in the
                // array wins.
                if (action != null && cmd.equals(action.getCMD())) {
                    return action;
                }
            }
        }
        return null;
    }
}
