package com.fr.privilege;

/**
 * A signed-in user, as the platform's user directory vouches for him: user name, user id and
 * whether he is the root (administrator) user.
 */
public class Authentication {

    /**
     * All three fields are final, so a stored sign-in never changes. A new sign-in stores a new
     * object.
     */
    private final String username;
    private final long userID;
    private final boolean root;

    /**
     * @param username the user name
     * @param userID   the user's id in the user directory
     * @param root     true for the root user
     */
    public Authentication(String username, long userID, boolean root) {
        this.username = username;
        this.userID = userID;
        this.root = root;
    }

    /**
     * @return the user's id in the user directory
     */
    public long getUserID() {
        return userID;
    }

    /**
     * @return true for the root user, whom no privilege check stops
     */
    public boolean isRoot() {
        return root;
    }
}
