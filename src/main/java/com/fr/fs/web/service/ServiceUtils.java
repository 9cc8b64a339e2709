package com.fr.fs.web.service;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the platform's web services.
 */
public final class ServiceUtils {

    /** The user id of a request that is not signed in. */
    public static final long ANONYMOUS_USER_ID = -1L;

    /**
     * Static helpers only; never instantiated.
     */
    private ServiceUtils() {
    }

    /**
     * @param req the request
     * @return the id of the user the request's session is signed in as, or
     *         {@link #ANONYMOUS_USER_ID}
     */
    public static long getCurrentUserID(HttpServletRequest req) {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A session that is not signed in gives ANONYMOUS_USER_ID, never null or an exception.
        return auth == null ? ANONYMOUS_USER_ID : auth.getUserID();
    }
}
