package com.fr.data.util.function;

/**
 * The sum of the numbers added; values that are no number are left out. An empty run gives 0.
 */
public class SumFunction extends AbstractDataFunction {
    private double sum = 0;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        if (n != null) {
            // Sums as double. For example, 1, "x", 2.5 gives 3.5; an empty run stays 0.
            sum += n.doubleValue();
        }
    }

    public Object getResult() {
        return Double.valueOf(sum);
    }

    public void reset() {
        sum = 0;
    }
}
