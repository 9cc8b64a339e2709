package com.fr.base;

import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;
import java.util.Map;

/**
 * Gives the values of a parameter map to formulas, which write a parameter as $name. The name is
 * looked up as written and then with its case ignored. A parameter with no value is
 * Primitive.NULL; a value that is a Formula is evaluated by the calculator that asks.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map parameterMap;

    protected ParameterMapNameSpace(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Only names written with "$" are answered. Any other name gets null here.
        if (parameterMap == null || !(name instanceof String) || !((String) name).startsWith("$")) {
            return null;
        }
        String key = ((String) name).substring(1);
        Object value;
        // containsKey is used so that an exact key mapped to null gives Primitive.NULL instead of
        // falling through to the case-insensitive search.
        if (parameterMap.containsKey(key)) {
            value = parameterMap.get(key);
        } else {
            // A linear scan. When several keys differ only in case, the first in the map's
            // iteration order wins.
            Map.Entry entry = findIgnoreCase(key);
            if (entry == null) {
                return null;
            }
            value = entry.getValue();
        }
        if (value instanceof Formula) {
            try {
                // The formula is evaluated on every lookup by the asking calculator. A failure is
                // logged and gives ERROR_VALUE.
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(), e);
                value = Primitive.ERROR_VALUE;
            }
        }
        // A known parameter with no value gives Primitive.NULL, which is distinct from null for an
        // unknown name.
        return value == null ? Primitive.NULL : value;
    }

    private Map.Entry findIgnoreCase(String key) {
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() instanceof String && ((String) e.getKey()).equalsIgnoreCase(key)) {
                return e;
            }
        }
        return null;
    }
}
