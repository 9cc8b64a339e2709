/*
 * Evaluates one binary operator node of a parsed formula. eval evaluates the left operand first
 * and chooses a rule by the operator string. It evaluates the right operand only once && and ||
 * are ruled out, or when their left side does not settle the result. Equality and ordering go
 * through same and order, which prefer numeric comparison when both sides read as numbers.
 * arithmetic keeps whole-number results as integers while they fit a long, and otherwise computes
 * in double.
 */
package com.fr.parser;

import com.fr.general.ComparatorUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.math.BigDecimal;

/**
 * Two operands and an operator: || &amp;&amp; (truth values, the right side only when needed),
 * = == &lt;&gt; != &lt; &lt;= &gt; &gt;= (numbers by value, texts in order), &amp; (joins texts),
 * + (adds numbers, joins when a side is a text that is not a number), - * / % ^ (numbers).
 */
public class BinaryExpression extends Node {

    private final String op;
    private final Node left;
    private final Node right;

    public BinaryExpression(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object l = Values.operand(left.eval(calculator));
        if ("&&".equals(op)) {
            // Java's && skips the right operand when the left is false, so the right side's work
            // and errors happen only when needed; || below does the same for a true left side.
            return Boolean.valueOf(Values.toBoolean(l) && Values.toBoolean(Values.operand(right.eval(calculator))));
        }
        if ("||".equals(op)) {
            return Boolean.valueOf(Values.toBoolean(l) || Values.toBoolean(Values.operand(right.eval(calculator))));
        }
        Object r = Values.operand(right.eval(calculator));
        if ("&".equals(op)) {
            return Values.toText(l) + Values.toText(r);
        }
        if ("=".equals(op) || "==".equals(op)) {
            return Boolean.valueOf(same(l, r));
        }
        if ("<>".equals(op) || "!=".equals(op)) {
            return Boolean.valueOf(!same(l, r));
        }
        // This prefix test also matches <>, so the inequality branch above must stay before it, or
        // <> would fall through to the final c >= 0.
        if (op.charAt(0) == '<' || op.charAt(0) == '>') {
            int c = order(l, r);
            if ("<".equals(op)) {
                return Boolean.valueOf(c < 0);
            }
            if ("<=".equals(op)) {
                return Boolean.valueOf(c <= 0);
            }
            if (">".equals(op)) {
                return Boolean.valueOf(c > 0);
            }
            return Boolean.valueOf(c >= 0);
        }
        // A text joins only when it is non-empty and numberOf cannot read it as a number. For
        // example, "a" + 1 gives "a1", while a text such as "3" goes on to numeric addition.
        if ("+".equals(op) && (isText(l) || isText(r))) {
            return Values.toText(l) + Values.toText(r);
        }
        return arithmetic(op.charAt(0), Values.toNumber(l), Values.toNumber(r));
    }

    private static boolean isText(Object v) {
        return v instanceof String && !Values.isEmpty(v) && Values.numberOf(v) == null;
    }

    /**
     * Equality: empty values are equal to each other, a number equals a text that reads as the
     * same number, texts compare exactly.
     */
    private static boolean same(Object l, Object r) {
        // When either side is empty, the result is true only if both are; this is decided before
        // any numeric test.
        if (Values.isEmpty(l) || Values.isEmpty(r)) {
            return Values.isEmpty(l) && Values.isEmpty(r);
        }
        // Numeric comparison needs at least one real Number. A Number against a text that numberOf
        // reads is compared by value, while two texts such as "2" and "2.0" skip this and go to
        // ComparatorUtils.equals.
        if (l instanceof Number || r instanceof Number) {
            Number a = Values.numberOf(l), b = Values.numberOf(r);
            if (a != null && b != null) {
                return compareNumbers(a, b) == 0;
            }
        }
        return ComparatorUtils.equals(l, r);
    }

    private static int order(Object l, Object r) {
        Number a = Values.numberOf(l), b = Values.numberOf(r);
        // Two texts are never ordered numerically, even when both read as numbers, so "10" < "9"
        // holds by text order.
        if (a != null && b != null && !(l instanceof String && r instanceof String)) {
            return compareNumbers(a, b);
        }
        if (l instanceof String || r instanceof String) {
            return Values.toText(l).compareTo(Values.toText(r));
        }
        return ComparatorUtils.compare(l, r);
    }

    private static int compareNumbers(Number a, Number b) {
        return ComparatorUtils.compare(a, b);
    }

    private static boolean integralLike(Number n) {
        if (Values.isIntegral(n)) {
            return true;
        }
        if (n instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) n).stripTrailingZeros();
            // A BigDecimal counts as whole when stripping trailing zeros leaves no fraction and it
            // fits a long. For example, 3.00 becomes 3 with scale 0 and qualifies, while 2.50
            // becomes 2.5 with scale 1 and does not.
            return d.scale() <= 0 && d.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0;
        }
        return false;
    }

    /**
     * Integers stay integers for + - * % when the result fits a long; everything else is computed
     * in double.
     *
     * @throws UtilEvalError on a division by zero
     */
    static Number arithmetic(char op, Number a, Number b) throws UtilEvalError {
        // The check comes before both paths. Without it, the long % below would throw
        // ArithmeticException, be caught like an overflow and give NaN in double.
        if ((op == '/' || op == '%') && b.doubleValue() == 0) {
            throw new UtilEvalError("division by zero");
        }
        // Division and powers always go to double, so 7 / 2 gives 3.5 even for two integers.
        if (integralLike(a) && integralLike(b) && op != '/' && op != '^') {
            long x = a.longValue(), y = b.longValue();
            try {
                switch (op) {
                    case '+':
                        // The exact methods throw on overflow, so Long.MAX_VALUE + 1 leaves this
                        // switch and is computed in double as about 9.22e18.
                        return Values.integral(Math.addExact(x, y));
                    case '-':
                        return Values.integral(Math.subtractExact(x, y));
                    case '*':
                        return Values.integral(Math.multiplyExact(x, y));
                    default:
                        return Values.integral(x % y);
                }
            } catch (ArithmeticException overflow) {
                // computed in double below
            }
        }
        double x = a.doubleValue(), y = b.doubleValue();
        switch (op) {
            case '+':
                return Double.valueOf(x + y);
            case '-':
                return Double.valueOf(x - y);
            case '*':
                return Double.valueOf(x * y);
            case '/':
                return Double.valueOf(x / y);
            case '%':
                return Double.valueOf(x % y);
            default:
                return Double.valueOf(Math.pow(x, y));
        }
    }

    public Node[] children() {
        return new Node[]{left, right};
    }

    public String toString() {
        return left + " " + op + " " + right;
    }
}
