package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;

/**
 * The position reference &A1: the index of the copy of A1 that the current cell lies under.
 */
public class CRAddress extends Atom {

    private final ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    /**
     * What the name spaces answer for the address; Primitive.NULL when none knows it.
     */
    public Object eval(CalculatorProvider calculator) {
        // The address node itself is the name asked for. A null from every name space becomes
        // Primitive.NULL, so eval never returns null.
        Object v = calculator.resolveVariable(this);
        return v == null ? Primitive.NULL : v;
    }

    public String toString() {
        // Written back with the & prefix of the position syntax.
        return "&" + target;
    }
}
