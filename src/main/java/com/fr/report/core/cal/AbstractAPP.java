package com.fr.report.core.cal;

/**
 * An appender that adds count copies, before or after the insert point.
 */
public abstract class AbstractAPP implements APP {
    /** Copies go before the insert point when true, after it otherwise. */
    protected boolean beforePoint;
    /** How many copies. */
    protected int count;

    protected AbstractAPP(boolean beforePoint, int count) {
        // Both values are stored as given; a zero or negative count reaches the subclass
        // unchanged.
        this.beforePoint = beforePoint;
        this.count = count;
    }
}
