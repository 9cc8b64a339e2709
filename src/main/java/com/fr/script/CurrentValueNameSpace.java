package com.fr.script;

import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives the value of the element being worked on to the name $$$ (Primitive.NULL when it has none).
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    public static final String CURRENT_VALUE = "$$$";

    private Object currentValue;

    public CurrentValueNameSpace(Object currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Lets one name space be reused for element after element instead of building a new one for
     * each.
     */
    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Null is kept for names this space does not hold.
        if (!CURRENT_VALUE.equals(name)) {
            return null;
        }
        // A missing current value still answers $$$, as Primitive.NULL, so it is told apart from a
        // name that is not here.
        return currentValue == null ? Primitive.NULL : currentValue;
    }
}
