package com.fr.stable;

/**
 * A named parameter with a value (of a data set, a hyperlink, a widget action).
 */
public interface ParameterProvider {

    /**
     * The parameter's name.
     */
    String getName();

    /**
     * The parameter's value: a plain value or a formula to evaluate.
     */
    Object getValue();

    /**
     * Takes a plain value or a formula, as getValue gives it back.
     */
    void setValue(Object value);
}
