package com.fr.stable;

/**
 * Thrown when a formula cannot be evaluated (syntax or evaluation error).
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }

    public UtilEvalError(Throwable cause) {
        // Takes the cause's bare message, not the class name plus message that super(cause) would
        // use; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
