package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's sign-in command. It reads the user name (fr_username), the password
 * (fr_password), whether to stay signed in (fr_remember) and a script callback (callback), has
 * {@link #dealLoginInfo} check them, and answers through the writer of {@link #createWriter}: on
 * success what {@link #signOnSuccess} writes, otherwise {"fail":true} (as callback(...) when a
 * callback is given). The kind of client (such as a mobile device) decides how the user is
 * checked and what a success answers.
 */
public abstract class FSLoadLoginAction implements ActionCMD {

    /**
     * Signs in; needs no report session.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The report session id is not needed for signing in.
        actionCMD(req, res);
    }

    /**
     * Reads the sign-in fields, checks them and writes the answer.
     *
     * @param req the request
     * @param res the response
     * @throws Exception when the check or the answer fails
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        boolean remember = WebUtils.getHTTPRequestBoolParameter(req, "fr_remember");
        String callBack = WebUtils.getHTTPRequestParameter(req, "callback");
        // Only a dotted identifier path such as "app.onLogin" is accepted; anything else becomes
        // null and the answer is plain JSON. So the text written before "(" is never other script.
        // A blank callback is kept and counts as none below.
        if (!StringUtils.isBlank(callBack) && !callBack.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            callBack = null;
        }
        // Checked before the writer is obtained, while nothing has been written, so the sign-in
        // can still set headers and cookies.
        boolean signedIn = dealLoginInfo(req, res, username, password, remember);
        PrintWriter pw = createWriter(res);
        try {
            if (signedIn) {
                signOnSuccess(req, res, pw, callBack);
            } else {
                // For callback "cb" the answer is cb({"fail":true}); without one, {"fail":true}.
                String fail = new JSONObject().put("fail", true).toString();
                pw.print(StringUtils.isBlank(callBack) ? fail : callBack + "(" + fail + ")");
            }
            pw.flush();
        } finally {
            // Closed even when signOnSuccess throws; the exception still reaches the caller.
            pw.close();
        }
    }

    /**
     * Checks the user's name and password and, when they match, signs the session in.
     *
     * @param req      the request
     * @param res      the response
     * @param userName the user name
     * @param password the password
     * @param auto     true to stay signed in
     * @return true when signed in
     * @throws Exception when the check fails
     */
    protected abstract boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res,
                                             String userName, String password, boolean auto) throws Exception;

    /**
     * @param response the response
     * @return the writer of the answer
     * @throws Exception when the response's stream cannot be had
     */
    protected abstract PrintWriter createWriter(HttpServletResponse response) throws Exception;

    /**
     * Writes the answer to a successful sign-in.
     *
     * @param req      the request
     * @param res      the response
     * @param pw       the writer of the answer
     * @param callBack the script callback asked for, or null
     * @throws IOException when writing fails
     */
    protected abstract void signOnSuccess(HttpServletRequest req, HttpServletResponse res,
                                          PrintWriter pw, String callBack) throws IOException;
}
