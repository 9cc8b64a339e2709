package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the platform's sign-in services: checks a user's name and password against the
 * platform's user directory and signs the session in.
 */
public abstract class AbstractFSAuthService {

    /**
     * Signs in a mobile device: the user directory checks the user name and password, and on a
     * match the request's session is signed in as that user (under a new session id).
     *
     * @param req      the request
     * @param res      the response
     * @param userName the user name
     * @param password the password
     * @return true when signed in; false for a blank user name or a name and password that do not
     *         match
     */
    public static boolean dealMobileLoginInfo(HttpServletRequest req, HttpServletResponse res,
                                              String userName, String password) {
        // Blank names are turned away before the directory is asked, so implementations never see
        // a null or whitespace-only name. The password may still be null.
        if (StringUtils.isBlank(userName)) {
            return false;
        }
        Authentication auth = UserControl.getInstance().authenticate(userName, password);
        if (auth == null) {
            return false;
        }
        // Reached only with a non-null authentication. Every earlier return leaves the session as
        // it was.
        AuthenticationFactory.signIn(req, auth);
        return true;
    }
}
