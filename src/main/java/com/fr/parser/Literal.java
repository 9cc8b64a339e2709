package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A constant of a formula: a number, a text in double quotes, true, false or null.
 */
public class Literal extends Atom {

    private final Object value;

    public Literal(Object value) {
        this.value = value;
    }

    public Object eval(CalculatorProvider calculator) {
        return value;
    }

    public String toString() {
        if (value instanceof String) {
            // Backslashes are doubled before quotes are escaped, so the added escapes are not
            // doubled again: a"b prints as "a\"b".
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(value);
    }
}
