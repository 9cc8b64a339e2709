package com.fr.fs.privilege.auth;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the platform sign-in of a request. Every sign-in here goes through the platform's user
 * directory and is kept in the session, so it is the request's common sign-in.
 */
public final class FSAuthenticationManager {

    /**
     * Static helpers only; never instantiated.
     */
    private FSAuthenticationManager() {
    }

    /**
     * @param req the request
     * @return the platform sign-in of the request's session, or null when it is not signed in
     */
    public static Authentication exAuth4FineServer(HttpServletRequest req) {
        // Same lookup as ServiceUtils.getCurrentUserID, since platform sign-ins are kept as the
        // common sign-in.
        return AuthenticationFactory.exAuth4CommonAccess(req);
    }
}
