package com.fr.write;

/**
 * A fill-in operation failed: a submit, a verification, adding or deleting rows.
 */
public class WriteException extends Exception {

    /**
     * A failure with no underlying exception.
     */
    public WriteException(String message) {
        super(message);
    }

    /**
     * Keeps the exception that made the operation fail.
     */
    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
