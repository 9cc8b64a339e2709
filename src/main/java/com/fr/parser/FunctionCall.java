package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A call of a function by name, as in SUM(A1:A3, 2). The arguments are evaluated and converted to
 * plain values before the function runs.
 */
public class FunctionCall extends Node {

    private final String name;
    private final Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Node[] getArguments() {
        return arguments;
    }

    /**
     * @throws UtilEvalError when no function has that name, or the function fails
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // The function is looked up before any argument is evaluated, so an unknown name fails
        // without running the arguments.
        Function f = calculator.resolveMethod(name);
        if (f == null) {
            throw new UtilEvalError("unknown function: " + name);
        }
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < args.length; i++) {
            // Arguments run left to right, each turned into a plain value; unlike an operator's
            // operand, an FArray of one element is passed on as an FArray.
            args[i] = Values.toValue(arguments[i].eval(calculator));
        }
        return f.run(args, calculator);
    }

    public Node[] children() {
        return arguments;
    }

    public String toString() {
        return name + "(" + join(arguments) + ")";
    }

    static String join(Node[] nodes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(nodes[i]);
        }
        return sb.toString();
    }
}
