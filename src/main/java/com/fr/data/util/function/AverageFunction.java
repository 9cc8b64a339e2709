package com.fr.data.util.function;

/**
 * The average of the numbers added; values that are no number are left out. An empty run gives 0.
 */
public class AverageFunction extends AbstractDataFunction {
    private double sum = 0;
    private int count = 0;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        if (n != null) {
            sum += n.doubleValue();
            count++;
        }
    }

    public Object getResult() {
        // An empty run gives 0 rather than 0/0. For example, 2, "x", 4 gives 6 / 2 = 3.
        return Double.valueOf(count == 0 ? 0 : sum / count);
    }

    public void reset() {
        sum = 0;
        count = 0;
    }
}
