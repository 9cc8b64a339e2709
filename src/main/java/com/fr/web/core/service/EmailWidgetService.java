package com.fr.web.core.service;

import com.fr.base.EmailManager;
import com.fr.json.JSONObject;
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
 * "email_test" sends the test mail to the parameter "address". The answer is JSON: "success",
 * and the failure's "message" when the mail was not sent.
 */
public class EmailWidgetService extends NoSessionIDService {

    private static final ActionCMD[] ACTIONS = {new SendAction(), new TestAction()};

    public String actionOP() {
        return "fr_email";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }

    /** Answers whether a mail was sent. */
    private static void answer(HttpServletResponse res, Exception failure) throws Exception {
        JSONObject jo = new JSONObject().put("success", failure == null);
        if (failure != null) {
            jo.put("message", String.valueOf(failure.getMessage()));
        }
        res.setContentType("application/json");
        WebUtils.printAsString(res, jo.toString());
    }

    /** Sends a mail; one without receiver gets 400. */
    private static class SendAction implements ActionCMD {
        public String getCMD() {
            return "email_send";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            String to = WebUtils.getHTTPRequestParameter(req, "to");
            if (StringUtils.isBlank(to)) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No receiver");
                return;
            }
            Exception failure = null;
            try {
                EmailManager.getInstance().send(to, WebUtils.getHTTPRequestParameter(req, "cc"),
                        WebUtils.getHTTPRequestParameter(req, "bcc"), WebUtils.getHTTPRequestParameter(req, "subject"),
                        WebUtils.getHTTPRequestParameter(req, "content"), null);
            } catch (Exception e) {
                failure = e;
            }
            answer(res, failure);
        }
    }

    /** Sends the test mail; one without address gets 400. */
    private static class TestAction implements ActionCMD {
        public String getCMD() {
            return "email_test";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            String address = WebUtils.getHTTPRequestParameter(req, "address");
            if (StringUtils.isBlank(address)) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No address");
                return;
            }
            Exception failure = null;
            try {
                EmailManager.getInstance().sendTestMail(address);
            } catch (Exception e) {
                failure = e;
            }
            answer(res, failure);
        }
    }
}
