package com.fr.stable.script;

/**
 * A source of names for formulas. A calculator asks its name spaces, in the order they were pushed,
 * for each name a formula uses; the first one that answers something other than null wins.
 */
public interface NameSpace {

    /**
     * The value of a name, or null when this name space does not know it.
     *
     * @param name       a variable name (a String such as "$para", "$$$" or "col") or a reference
     *                   node of the formula (ColumnRowRange, SheetIntervalLiteral, DatasetFunctionCall, ...)
     * @param calculator the calculator that evaluates the formula
     */
    Object getVariable(Object name, CalculatorProvider calculator);
}
