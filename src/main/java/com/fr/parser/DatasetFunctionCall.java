package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A function of a data set, as in ds1.select(name, age > 20) or ds1.group(city). The written form
 * ds1.name stands for ds1.select(name). The arguments stay unevaluated: the data set function
 * evaluates them for each row. The name spaces give the value (LNS through the sheet executor).
 */
public class DatasetFunctionCall extends Atom {

    private final String sourceName;
    private final String fnName;
    private final Node[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        // The array is stored as given; getArguments() and children() hand out this same array.
        this.arguments = arguments;
    }

    /** The data set's name. */
    public String getSourceName() {
        return sourceName;
    }

    /** The function's name as written (select, group, value, ...). */
    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    /**
     * What the name spaces answer for the call; Primitive.NULL when none knows it.
     */
    public Object eval(CalculatorProvider calculator) {
        Object v = calculator.resolveVariable(this);
        // A null answer becomes Primitive.NULL, so callers never see null.
        return v == null ? Primitive.NULL : v;
    }

    public Node[] children() {
        return arguments;
    }

    public String toString() {
        // Prints the long form, so ds1.name comes out as ds1.select(name).
        return sourceName + "." + fnName + "(" + FunctionCall.join(arguments) + ")";
    }
}
