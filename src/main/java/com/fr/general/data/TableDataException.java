package com.fr.general.data;

/**
 * Thrown when the rows or columns of a data set cannot be read (a failed query, a closed
 * source, a row or column that is not there).
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying error stays in the stack trace.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
