package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the sign-in of a browser or device in its HTTP session and finds it again.
 */
public final class AuthenticationFactory {

    /** The session attribute that holds the {@link Authentication}. */
    public static final String SESSION_KEY = "fr_authentication";

    private AuthenticationFactory() {
    }

    /**
     * The sign-in of the request's session.
     *
     * @param req the request
     * @return the authentication, or null when the request has no session or it is not signed in
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        // getSession(false) means that looking up a sign-in never creates a session.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object auth = session.getAttribute(SESSION_KEY);
        // A value of another type stored under the key counts as not signed in.
        return auth instanceof Authentication ? (Authentication) auth : null;
    }

    /**
     * Signs the request's session in. The session gets a new id first, so an id known before the
     * sign-in does not carry it.
     *
     * @param req  the request
     * @param auth the authentication
     */
    public static void signIn(HttpServletRequest req, Authentication auth) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            // A new session already has an id nobody knew before. changeSessionId needs an
            // existing session, since it is a Servlet 3.1 method.
            session = req.getSession(true);
        } else {
            req.changeSessionId();
        }
        // Stored after the id change, so the sign-in is only ever under the new id.
        session.setAttribute(SESSION_KEY, auth);
    }
}
