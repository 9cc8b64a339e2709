package com.fr.report.write;

/**
 * A submitter does not apply to this submit (its condition is false): it writes nothing and the
 * submit goes on with the next submitter.
 */
public class MismatchException extends Exception {

    /**
     * A checked exception: callers of AbstractSubmiter.execute must catch it or declare it.
     */
    public MismatchException(String message) {
        super(message);
    }
}
