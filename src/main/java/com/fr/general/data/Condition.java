package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A test on a value, evaluated in the context of a calculator (whose name spaces may show the
 * current data row or cell): data column filters, highlights, chart conditions.
 */
public interface Condition extends XMLable {

    /**
     * @param value      the value under test (the current cell's value; a row filter passes null)
     * @param calculator the calculator whose name spaces answer column names and references
     * @return whether the value passes
     */
    boolean eval(Object value, CalculatorProvider calculator);

    /**
     * The cells (as "A1" texts) that the formulas of this condition refer to.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Redeclared public so that code holding only the interface can copy a condition; Object.clone
     * is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
