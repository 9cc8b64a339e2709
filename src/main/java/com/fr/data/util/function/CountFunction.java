package com.fr.data.util.function;

/**
 * The number of values added, nulls included.
 */
public class CountFunction extends AbstractDataFunction {
    private int count = 0;

    public void addData(Object obj) {
        // Every value counts, null and text too, unlike the other functions.
        count++;
    }

    public Object getResult() {
        return Integer.valueOf(count);
    }

    public void reset() {
        count = 0;
    }
}
