package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Lends the names of another calculator (its variables and name spaces) to the calculator this
 * is pushed on, as a submit does with the names of the sheet that was calculated.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private final Calculator source;

    public CalculatorNameSpace(Calculator source) {
        this.source = source;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Null when there is no source. The source also gives nothing to its own calculator, so
        // asking it never sends the lookup back to itself.
        return source == null || source == calculator ? null : source.resolveVariable(name);
    }
}
