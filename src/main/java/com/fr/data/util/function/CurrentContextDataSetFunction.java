package com.fr.data.util.function;

/**
 * The data set functions that work in the current cell's context. A calculation keeps, under
 * the attribute CUR_DSNAME, the list of the data set names being worked in.
 */
public final class CurrentContextDataSetFunction {
    /** The calculator attribute key of the list of current data set names. */
    public static final Object CUR_DSNAME = new Object();

    /**
     * Only the key is held here, so there is nothing to make an instance of.
     */
    private CurrentContextDataSetFunction() {
    }
}
