package com.fr.data.util.function;

/**
 * The least of the numbers added; values that are no number are left out. An empty run gives 0.
 */
public class MinFunction extends AbstractDataFunction {
    private Double min = null;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        // Values that are no number are left out, and the first number sets min. For example, 3,
        // "a", 7 gives 3.
        if (n != null && (min == null || n.doubleValue() < min.doubleValue())) {
            min = Double.valueOf(n.doubleValue());
        }
    }

    public Object getResult() {
        // An empty run gives 0, not null.
        return min == null ? Double.valueOf(0) : min;
    }

    public void reset() {
        min = null;
    }
}
