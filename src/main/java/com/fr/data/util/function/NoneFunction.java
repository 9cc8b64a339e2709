package com.fr.data.util.function;

/**
 * No aggregation: the last value added, as it is (null for an empty run).
 */
public class NoneFunction extends AbstractDataFunction {
    private Object value = null;

    public void addData(Object obj) {
        // Each value replaces the one before, null too; only the last one counts.
        value = obj;
    }

    public Object getResult() {
        return value;
    }

    public void reset() {
        value = null;
    }
}
