package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An expression in parentheses; kept as a node so that the formula text comes back as written.
 */
public class Parenthesis extends Node {

    private final Node inner;

    public Parenthesis(Node inner) {
        this.inner = inner;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Evaluation passes straight through; the parentheses only matter for the formula text.
        return inner.eval(calculator);
    }

    public Node[] children() {
        return new Node[]{inner};
    }

    public String toString() {
        return "(" + inner + ")";
    }
}
