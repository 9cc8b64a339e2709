package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name of a formula: a parameter or special name with its dollar signs ($para, $$$, $A1) or a
 * plain name (a data column inside a data set function). The name spaces give its value.
 */
public class Variable extends Atom {

    private final String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @throws UtilEvalError when neither the calculator nor any of its name spaces knows the name
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object v = calculator.resolveVariable(name);
        if (v == null) {
            throw new UtilEvalError("unknown name: " + name);
        }
        return v;
    }

    public String toString() {
        return name;
    }
}
