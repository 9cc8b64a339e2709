package com.fr.web.core.service;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the page's messages into the server's log, op "fr_log": cmd "log_error" or "log_info"
 * with the message in the parameter "msg" (and the session it comes from, if any). The answer
 * is empty (status 204); a request without message gets 400.
 */
public class LogService extends NoSessionIDService {

    /**
     * Both cmds share one class, and the flag alone chooses error or info level.
     */
    private static final ActionCMD[] ACTIONS = {new LogAction("log_error", true), new LogAction("log_info", false)};

    public String actionOP() {
        return "fr_log";
    }

    /**
     * No report session is needed; without a session id the log line just leaves it out.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /** Logs the message as an error or as information. */
    private static class LogAction implements ActionCMD {
        private final String cmd;
        private final boolean error;

        LogAction(String cmd, boolean error) {
            this.cmd = cmd;
            this.error = error;
        }

        public String getCMD() {
            return cmd;
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            String msg = WebUtils.getHTTPRequestParameter(req, "msg");
            if (StringUtils.isBlank(msg)) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No msg");
                return;
            }
            String line = "Page of " + req.getRemoteAddr() + (sessionID == null ? "" : " (session " + sessionID + ")") + ": " + msg;
            if (error) {
                FRLogger.getLogger().error(line);
            } else {
                FRLogger.getLogger().info(line);
            }
            // 204 tells the page there is nothing to read, and no body is written.
            res.setStatus(HttpServletResponse.SC_NO_CONTENT);
        }
    }
}
