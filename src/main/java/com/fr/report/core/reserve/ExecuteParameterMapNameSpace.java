package com.fr.report.core.reserve;

import com.fr.base.ParameterMapNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one execution of a report, given to formulas as $name. The parameters do not
 * change while the report is worked out, so a parameter whose value is a formula is evaluated
 * once and its value kept for the rest of the execution.
 */
public class ExecuteParameterMapNameSpace extends ParameterMapNameSpace {
    /**
     * Values by parameter name; they are kept for as long as this instance, which serves one
     * execution.
     */
    private final Map resolved = new HashMap();

    protected ExecuteParameterMapNameSpace(Map parameterMap) {
        super(parameterMap);
    }

    public static ExecuteParameterMapNameSpace create(Map parameterMap) {
        return new ExecuteParameterMapNameSpace(parameterMap);
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        // Only String names are parameters; any other name gives null without asking the parent.
        if (!(name instanceof String)) {
            return null;
        }
        if (resolved.containsKey(name)) {
            return resolved.get(name);
        }
        Object value = super.getVariable(name, calculator);
        // Null is not kept, so an unknown name is looked up again on every call.
        if (value != null) {
            resolved.put(name, value);
        }
        return value;
    }
}
