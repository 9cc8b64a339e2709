package com.fr.data.util.function;

/**
 * The greatest of the numbers added; values that are no number are left out. An empty run gives 0.
 */
public class MaxFunction extends AbstractDataFunction {
    private Double max = null;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        // Values that are no number are left out, and the first number sets max. For example, 3,
        // "a", 7 gives 7.
        if (n != null && (max == null || n.doubleValue() > max.doubleValue())) {
            max = Double.valueOf(n.doubleValue());
        }
    }

    public Object getResult() {
        // An empty run gives 0, not null.
        return max == null ? Double.valueOf(0) : max;
    }

    public void reset() {
        max = null;
    }
}
