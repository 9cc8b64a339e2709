package com.fr.stable.fun;

import com.fr.stable.script.CalculatorProvider;

/**
 * A plug-in that changes the value of a template cell before the cell is calculated.
 */
public interface CellValueProcessor {

    /**
     * The value the cell is calculated with.
     *
     * @param value      the value of the template cell
     * @param calculator the calculator of the sheet
     * @return the value to use instead
     */
    Object process(Object value, CalculatorProvider calculator);
}
