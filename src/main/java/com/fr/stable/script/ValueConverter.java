package com.fr.stable.script;

/**
 * Turns what a name space answers for a reference (cells of a report, arrays of them) into the
 * plain value a formula computes with.
 */
public interface ValueConverter {

    /**
     * The value of a resolved reference.
     */
    Object result2Value(Object result);
}
