package com.fr.stable.fun;

/**
 * A plug-in that records which features of the server are used. The code calls
 * {@link #recordFunction(int)} with a feature code each time a feature runs (10: report paging,
 * 21: cell privilege control, 22: interactive chart, 28: e-mail sent, ...).
 */
public interface FunctionProcessor {

    /**
     * Records one use of a feature.
     *
     * @param functionID the feature code
     */
    void recordFunction(int functionID);
}
