package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The conversions of the formula language: what an operand means as a number, a text or a truth
 * value. Empty values (null, Primitive.NULL) count as 0, "" and false.
 */
public final class Values {

    private Values() {
    }

    /**
     * The plain value of an evaluated node: references go through the value converter, and object
     * arrays and collections become an FArray.
     */
    public static Object toValue(Object raw) {
        Object v = CalculatorProviderContext.getValueConverter().result2Value(raw);
        if (v instanceof Object[]) {
            v = new FArray((Object[]) v);
        } else if (v instanceof Collection) {
            v = new FArray((Collection) v);
        }
        return v;
    }

    /**
     * The value of an operand of an operator: as {@link #toValue}, and an FArray of one element
     * stands for that element.
     */
    public static Object operand(Object raw) {
        return unwrap(toValue(raw));
    }

    /**
     * The element of an FArray of one element; any other value as it is.
     */
    public static Object unwrap(Object v) {
        // Only an FArray of exactly one element unwraps; an empty one stays an FArray.
        return v instanceof FArray && ((FArray) v).length() == 1 ? ((FArray) v).elementAt(0) : v;
    }

    public static boolean isEmpty(Object v) {
        return v == null || v == Primitive.NULL || "".equals(v);
    }

    /**
     * The number of a value, or null when it is not a number nor a text that reads as one.
     */
    public static Number numberOf(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            // true and false count as 1 and 0.
            return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.length() > 0) {
                try {
                    // BigDecimal keeps the scale of the text, so "1.50" stays 1.50, and "1e3" is
                    // accepted.
                    return new BigDecimal(s);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The number of an operand of arithmetic; an empty value is 0.
     */
    public static Number toNumber(Object v) throws UtilEvalError {
        // Only null, Primitive.NULL and the exact "" count as 0; "  " is not empty, reads as no
        // number, and fails.
        if (isEmpty(v)) {
            return Integer.valueOf(0);
        }
        Number n = numberOf(v);
        if (n == null) {
            throw new UtilEvalError("not a number: " + v);
        }
        return n;
    }

    /**
     * Whether a number is an integer type (Integer, Long, Short, Byte).
     */
    public static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * A long result as an Integer when it fits, otherwise as a Long.
     */
    public static Number integral(long l) {
        // Example: 5 comes back as an Integer, 3000000000 as a Long.
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
    }

    /**
     * A double result as an Integer when it is whole and fits, otherwise as a Double.
     */
    public static Number decimal(double d) {
        // 2.0 gives the Integer 2; 2.5, 3e9 and NaN stay Doubles.
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) d);
        }
        return Double.valueOf(d);
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            // Only the text "true" in any case is true; "1" and "yes" are false.
            return "true".equalsIgnoreCase(((String) v).trim());
        }
        // null, Primitive.NULL and any other object are false.
        return false;
    }

    public static String toText(Object v) {
        if (isEmpty(v)) {
            return "";
        }
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            double d = ((Number) v).doubleValue();
            // A whole number below 1e15 prints without a fraction, so 3.0 gives "3". At 1e15 or
            // more, a Double prints as "1.0E15" and a BigDecimal as plain digits.
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v.toString();
        }
        return v.toString();
    }

    /**
     * Adds the elements of a value to the list, the elements of nested arrays one by one.
     */
    public static void flatten(Object v, List list) {
        // Recursion reaches nested FArrays, arrays and collections to any depth; a null element is
        // added as null.
        if (v instanceof FArray) {
            for (Iterator it = ((FArray) v).iterator(); it.hasNext(); ) {
                flatten(it.next(), list);
            }
        } else if (v instanceof Object[]) {
            Object[] a = (Object[]) v;
            for (int i = 0; i < a.length; i++) {
                flatten(a[i], list);
            }
        } else if (v instanceof Collection) {
            for (Iterator it = ((Collection) v).iterator(); it.hasNext(); ) {
                flatten(it.next(), list);
            }
        } else {
            list.add(v);
        }
    }
}
