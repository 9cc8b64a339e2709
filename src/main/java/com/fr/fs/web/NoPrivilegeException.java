package com.fr.fs.web;

/**
 * Thrown when the signed-in user (or an anonymous request) lacks the privilege a request needs.
 */
public class NoPrivilegeException extends Exception {

    /**
     * An exception with the plain message "No privilege".
     */
    public NoPrivilegeException() {
        // Fixed text; it carries no user or request detail.
        super("No privilege");
    }
}
