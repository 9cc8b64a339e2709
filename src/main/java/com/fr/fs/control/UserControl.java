package com.fr.fs.control;

import com.fr.privilege.Authentication;
import com.fr.stable.bridge.StableFactory;

/**
 * The platform's user directory: it checks user names and passwords, knows the users' module
 * privileges and their home pages. The platform, an outside service, hands in its implementation
 * as the marked object {@link #MARK} in StableFactory. Without one, no user is known: nobody signs
 * in and nobody has a privilege.
 */
public interface UserControl {

    /** The key under which the platform marks its user directory. */
    String MARK = "UserControl";

    /**
     * @return the platform's user directory, or one that knows no user when none is handed in
     */
    static UserControl getInstance() {
        // The lookup runs on every call rather than being kept here, so a directory marked after
        // startup is used from then on.
        UserControl control = StableFactory.getMarkedObject(MARK, UserControl.class);
        // Never returns null, so callers need no check. Under the fallback, authenticate gives
        // null and every sign-in fails without an exception.
        return control != null ? control : NoUserControl.INSTANCE;
    }

    /**
     * Checks a user name and password.
     *
     * @param username the user name
     * @param password the password
     * @return the user's authentication, or null when they do not match a user
     */
    Authentication authenticate(String username, String password);

    /**
     * @param userId   the user's id
     * @param moduleId the module's id (17: the mobile module)
     * @return true when the user may use the module
     */
    boolean hasModulePrivilege(long userId, long moduleId);

    /**
     * The address of a user's home page.
     *
     * @param userId         the user's id
     * @param mobile         true for the page of a mobile device
     * @param checkTimestamp the mark the session holds for this sign-in, to be checked when the
     *                       page is asked for; empty for no check
     * @return the address
     */
    String getHomePageURL(long userId, boolean mobile, String checkTimestamp);
}
