/*
 * Compare holds an operator code and a right-hand value, and eval applies the operator to a left
 * value after resolveValue has worked out the right one. Both sides treat Primitive.NULL as null.
 * readXML and writeXML keep the operator and value in the attributes op, t and v, where t records
 * whether the value was a formula, parameter, number or boolean so that reading rebuilds the same
 * kind. equals and hashCode are built from op and value.
 */
package com.fr.data.core;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.parser.Values;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A comparison with a right-hand value: an operator and the value (a constant, a formula or a
 * parameter, the last two worked out when the comparison runs).
 */
public class Compare implements XMLable {
    /**
     * These codes are stored in op and written to XML as plain numbers, and eval throws
     * IllegalStateException for any code outside 0 to 13.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int STARTS_WITH = 6;
    public static final int NOT_STARTS_WITH = 7;
    public static final int ENDS_WITH = 8;
    public static final int NOT_ENDS_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAINS = 11;
    public static final int IS_NULL = 12;
    public static final int NOT_NULL = 13;

    private int op = EQUALS;
    private Object value;

    public Compare() {
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The right-hand value in the context of a calculator: a formula is evaluated, a parameter
     * takes the value the calculator knows for $name, or its own value.
     */
    public Object resolveValue(CalculatorProvider calculator) throws UtilEvalError {
        Object v = value;
        if (v instanceof Formula) {
            // Without a calculator the formula's stored result is returned, and its content is not
            // evaluated.
            return calculator == null ? ((Formula) v).getResult()
                    : calculator.evalValue(((Formula) v).getContent());
        }
        if (v instanceof Parameter) {
            // A parameter named p is looked up as the variable "$p". A value found there wins over
            // the parameter's own value, and without a calculator the own value is used.
            Object known = calculator == null ? null
                    : calculator.resolveVariable("$" + ((Parameter) v).getName());
            return known != null ? Values.toValue(known) : ((Parameter) v).getValue();
        }
        return v;
    }

    /**
     * Compares a left-hand value with this comparison's value by its operator.
     *
     * @throws UtilEvalError when the right-hand formula fails
     */
    public boolean eval(Object left, CalculatorProvider calculator) throws UtilEvalError {
        // Primitive.NULL is mapped to null first, so the null checks below treat both alike.
        if (left == Primitive.NULL) {
            left = null;
        }
        // IS_NULL and NOT_NULL return before resolveValue, so a right-hand formula is never
        // evaluated for them. isNull also counts the empty string as null.
        if (op == IS_NULL) {
            return isNull(left);
        }
        if (op == NOT_NULL) {
            return !isNull(left);
        }
        Object right = resolveValue(calculator);
        if (right == Primitive.NULL) {
            right = null;
        }
        switch (op) {
            case EQUALS:
                // A pair passes when equals accepts it or when compare ranks it 0, so values that
                // equals rejects can still match. compare is skipped when either side is null.
                return ComparatorUtils.equals(left, right) || (left != null && right != null && ComparatorUtils.compare(left, right) == 0);
            case NOT_EQUAL:
                return !(ComparatorUtils.equals(left, right) || (left != null && right != null && ComparatorUtils.compare(left, right) == 0));
            case GREATER:
                // A null left value fails every ordering test, while a null right value is still
                // handed to compare.
                return left != null && ComparatorUtils.compare(left, right) > 0;
            case GREATER_OR_EQUAL:
                return left != null && ComparatorUtils.compare(left, right) >= 0;
            case LESS:
                return left != null && ComparatorUtils.compare(left, right) < 0;
            case LESS_OR_EQUAL:
                return left != null && ComparatorUtils.compare(left, right) <= 0;
            case STARTS_WITH:
                // The text operators read null as "", so any left value starts with, ends with and
                // contains a null or empty right value. For example, CONTAINS with a null right
                // value is true and NOT_CONTAINS is false.
                return text(left).startsWith(text(right));
            case NOT_STARTS_WITH:
                return !text(left).startsWith(text(right));
            case ENDS_WITH:
                return text(left).endsWith(text(right));
            case NOT_ENDS_WITH:
                return !text(left).endsWith(text(right));
            case CONTAINS:
                return text(left).contains(text(right));
            case NOT_CONTAINS:
                return !text(left).contains(text(right));
            default:
                throw new IllegalStateException("Unknown compare operator: " + op);
        }
    }

    private static boolean isNull(Object v) {
        return v == null || v == Primitive.NULL || (v instanceof String && ((String) v).length() == 0);
    }

    private static String text(Object v) {
        return v == null ? "" : v.toString();
    }

    /**
     * Reads op and the value from the attributes of the element the caller opened: attribute t is "F" for a formula, "P" for a parameter, "N" for a
     * number, "B" for a boolean; otherwise a text.
     */
    public void readXML(XMLableReader reader) {
        // Nothing changes unless the reader is on attributes.
        if (reader.isAttr()) {
            op = reader.getAttrAsInt("op", EQUALS);
            String t = reader.getAttrAsString("t", null);
            String v = reader.getAttrAsString("v", null);
            // A missing v gives a null value whatever t says.
            if (v == null) {
                value = null;
            } else if ("F".equals(t)) {
                value = new Formula(v);
            } else if ("P".equals(t)) {
                value = new Parameter(v);
            } else if ("N".equals(t)) {
                // A number with '.' or 'E' becomes a Double and any other becomes a Long. For
                // example, "1.5" gives Double 1.5, and "42" gives Long 42, which the next step
                // turns into Integer 42 because it fits in an int. "3000000000" stays a Long.
                value = v.indexOf('.') >= 0 || v.indexOf('E') >= 0 ? (Object) Double.valueOf(v) : (Object) Long.valueOf(v);
                if (value instanceof Long && ((Long) value).longValue() == (int) ((Long) value).longValue()) {
                    value = Integer.valueOf(((Long) value).intValue());
                }
            } else if ("B".equals(t)) {
                value = Boolean.valueOf(v);
            } else {
                value = v;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("op", op);
        // Formula and parameter are tested before the plain kinds. A text value gets no t, so
        // readXML takes it back as a string, and a null value writes op alone.
        if (value instanceof Formula) {
            writer.attr("t", "F").attr("v", ((Formula) value).getContent());
        } else if (value instanceof Parameter) {
            writer.attr("t", "P").attr("v", ((Parameter) value).getName());
        } else if (value instanceof Number) {
            writer.attr("t", "N").attr("v", value.toString());
        } else if (value instanceof Boolean) {
            writer.attr("t", "B").attr("v", value.toString());
        } else if (value != null) {
            writer.attr("v", value.toString());
        }
    }

    /**
     * A formula or parameter value is cloned, and any other value object is shared with the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        Compare c = (Compare) super.clone();
        if (value instanceof Formula) {
            c.value = ((Formula) value).clone();
        } else if (value instanceof Parameter) {
            c.value = ((Parameter) value).clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof Compare && ((Compare) o).op == op && ComparatorUtils.equals(((Compare) o).value, value);
    }

    public int hashCode() {
        return op * 31 + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return op + " " + value;
    }
}
