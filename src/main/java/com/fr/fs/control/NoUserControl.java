package com.fr.fs.control;

import com.fr.privilege.Authentication;

/**
 * The user directory in force while the platform hands in none: it knows no user.
 */
final class NoUserControl implements UserControl {

    /**
     * Stateless, so this one shared instance serves every caller that finds no platform directory.
     */
    static final NoUserControl INSTANCE = new NoUserControl();

    /**
     * Private, so INSTANCE is the only one.
     */
    private NoUserControl() {
    }

    /**
     * @return null: no user name matches
     */
    public Authentication authenticate(String username, String password) {
        return null;
    }

    /**
     * @return false: no user has a privilege
     */
    public boolean hasModulePrivilege(long userId, long moduleId) {
        return false;
    }

    /**
     * @throws IllegalStateException always: no user can have signed in, so none has a home page
     */
    public String getHomePageURL(long userId, boolean mobile, String checkTimestamp) {
        throw new IllegalStateException("No platform user directory: user " + userId + " is unknown");
    }
}
