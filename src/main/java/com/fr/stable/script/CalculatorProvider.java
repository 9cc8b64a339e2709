package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * What a formula and its name spaces see of the calculator that evaluates it.
 */
public interface CalculatorProvider {

    /**
     * An attribute of the calculation (the current cell under ColumnRow.class, the report under
     * Report.class, ...), or null.
     */
    Object getAttribute(Object key);

    /**
     * Stores a value that getAttribute returns for the same key, such as the ExTool under
     * ExTool.TAG.
     */
    void setAttribute(Object key, Object value);

    /**
     * Evaluates a formula text (a leading '=' is allowed). References keep the form their name
     * space gives them.
     */
    Object eval(String statement) throws UtilEvalError;

    /**
     * Evaluates a parsed formula. References keep the form their name space gives them.
     */
    Object eval(Node node) throws UtilEvalError;

    /**
     * Evaluates a formula text to a plain value: references become the values of their cells.
     */
    Object evalValue(String statement) throws UtilEvalError;

    /**
     * Like evalValue(String), for a formula that is already parsed.
     */
    Object evalValue(Node node) throws UtilEvalError;

    /**
     * Asks the calculator's own variables and then its name spaces, in the order they were pushed,
     * for a name or reference; null when none knows it.
     */
    Object resolveVariable(Object name);

    /**
     * The function of that name (case ignored), or null.
     */
    Function resolveMethod(String name);
}
