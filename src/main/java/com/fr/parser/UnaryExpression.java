/*
 * Applies a prefix operator to one operand, reduced first to a plain value: '!' gives a Boolean by
 * the language's truth rules, '+' returns the number unchanged, and any other op negates it.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * -x, +x or !x.
 */
public class UnaryExpression extends Node {

    private final char op;
    private final Node operand;

    public UnaryExpression(char op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object v = Values.operand(operand.eval(calculator));
        if (op == '!') {
            return Boolean.valueOf(!Values.toBoolean(v));
        }
        // An empty operand reads as 0; text that is not a number throws UtilEvalError.
        Number n = Values.toNumber(v);
        if (op == '+') {
            return n;
        }
        // Long.MIN_VALUE has no positive long, so it is negated as a double; an Integer
        // -2147483648 becomes the Long 2147483648.
        if (Values.isIntegral(n) && n.longValue() != Long.MIN_VALUE) {
            return Values.integral(-n.longValue());
        }
        return Double.valueOf(-n.doubleValue());
    }

    public Node[] children() {
        return new Node[]{operand};
    }

    public String toString() {
        return op + operand.toString();
    }
}
