package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A function that formulas call by name, as in SUM(A1:A3). It gets its arguments evaluated and
 * converted to plain values (an FArray for a range of several cells).
 */
public interface Function {

    /**
     * Computes the function's value.
     *
     * @param args       the argument values
     * @param calculator the calculator of the formula
     */
    Object run(Object[] args, CalculatorProvider calculator) throws UtilEvalError;
}
