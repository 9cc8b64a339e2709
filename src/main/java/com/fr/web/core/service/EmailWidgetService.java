package com.fr.web.core.service;

import com.fr.base.EmailManager;
import com.fr.json.JSONObject;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends e-mail from the page's mail widget with the server's mail settings ({@link EmailManager}),
 * op "fr_email": cmd "email_send" with the parameters to, cc, bcc, subject and content; cmd
 * "email_test" sends the test mail to the parameter "address". Only a signed-in request sends
 * (else 401). The answer is JSON: "success", and the failure's "message" when the mail was not sent.
 */
public class EmailWidgetService extends NoSessionIDService {

    private static final ActionCMD[] ACTIONS = {
            new MailAction("email_send", "to", "No receiver") {
                void send(HttpServletRequest req, String to) throws Exception {
                    EmailManager.getInstance().send(to, WebUtils.getHTTPRequestParameter(req, "cc"),
                            WebUtils.getHTTPRequestParameter(req, "bcc"), WebUtils.getHTTPRequestParameter(req, "subject"),
                            WebUtils.getHTTPRequestParameter(req, "content"), null);
                }
            },
            new MailAction("email_test", "address", "No address") {
                void send(HttpServletRequest req, String address) throws Exception {
                    EmailManager.getInstance().sendTestMail(address);
                }
            }};

    public String actionOP() {
        return "fr_email";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /**
     * A cmd that sends a mail to its required parameter (blank gets 400) for a signed-in request
     * and answers whether it was sent.
     */
    private abstract static class MailAction implements ActionCMD {
        private final String cmd;
        private final String required;
        private final String missing;

        MailAction(String cmd, String required, String missing) {
            this.cmd = cmd;
            this.required = required;
            this.missing = missing;
        }

        public String getCMD() {
            return cmd;
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            if (AuthenticationFactory.exAuth4CommonAccess(req) == null) {
                res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not signed in");
                return;
            }
            String address = WebUtils.getHTTPRequestParameter(req, required);
            if (StringUtils.isBlank(address)) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, missing);
                return;
            }
            Exception failure = null;
            try {
                send(req, address);
            } catch (Exception e) {
                failure = e;
            }
            JSONObject jo = new JSONObject().put("success", failure == null);
            if (failure != null) {
                jo.put("message", String.valueOf(failure.getMessage()));
            }
            res.setContentType("application/json");
            WebUtils.printAsString(res, jo.toString());
        }

        /** Sends the mail to the required parameter's value. */
        abstract void send(HttpServletRequest req, String address) throws Exception;
    }
}
