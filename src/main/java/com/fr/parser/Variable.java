package com.fr.parser;

import com.fr.general.PageCalRelationRuntimeException;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name of a formula: a parameter or special name with its dollar signs ($para, $$$, $A1) or a
 * plain name (a data column inside a data set function). The name spaces give its value.
 */
public class Variable extends Atom {

    /** The number of the page a cell is shown on, known only when the pages are made. */
    public static final String PAGE_NUMBER = "$$page_number";
    /** The number of pages, known only when the pages are made. */
    public static final String TOTAL_PAGE_NUMBER = "$$totalPage_number";

    private final String name;

    public Variable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @throws PageCalRelationRuntimeException for a page name that nothing binds yet: the formula
     *                                         waits for the pages
     * @throws UtilEvalError                   when neither the calculator nor any of its name
     *                                         spaces knows the name
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Only null means unknown; a name bound to Primitive.NULL is found and returned as it is.
        Object v = calculator.resolveVariable(name);
        // A page name nothing binds throws PageCalRelationRuntimeException, which is unchecked and
        // not a UtilEvalError. Code that catches UtilEvalError does not take it for an unknown
        // name.
        if (v == null && (PAGE_NUMBER.equals(name) || TOTAL_PAGE_NUMBER.equals(name))) {
            throw new PageCalRelationRuntimeException(name);
        }
        if (v == null) {
            throw new UtilEvalError("unknown name: " + name);
        }
        return v;
    }

    public String toString() {
        return name;
    }
}
