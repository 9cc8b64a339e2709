package com.fr.write;

/**
 * A submit to the database failed. It records whether the submitter that failed was a built-in
 * SQL one, so that the page can tell a database error from a failure of a user's class.
 */
public class WriteSubmitException extends WriteException {

    /**
     * False unless setBuiltinFail says otherwise.
     */
    private boolean builtinFail;

    public WriteSubmitException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Records whether a built-in SQL submitter failed.
     *
     * @param builtinFail true when the failing submitter was built-in
     * @return this exception, to be thrown
     */
    public WriteSubmitException setBuiltinFail(boolean builtinFail) {
        // Returning this lets a caller write throw new
        // WriteSubmitException(...).setBuiltinFail(true) in one statement.
        this.builtinFail = builtinFail;
        return this;
    }

    /**
     * @return whether the failing submitter was a built-in SQL one
     */
    public boolean isBuiltinFail() {
        return builtinFail;
    }
}
