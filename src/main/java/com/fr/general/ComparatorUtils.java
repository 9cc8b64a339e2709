package com.fr.general;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Null-safe equality and ordering of the values that templates, data sets and formulas carry.
 * Numbers are compared by their numeric value whatever their class (Integer 1, Double 1.0 and
 * BigDecimal "1.00" are equal), arrays and lists by their elements.
 */
public final class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Whether two values are equal: both null, the same numeric value, arrays or lists with
     * equal elements in the same order, or equal by {@link Object#equals(Object)}.
     *
     * @param obj1 the first value, may be null
     * @param obj2 the second value, may be null
     * @return true when they are equal
     */
    public static boolean equals(Object obj1, Object obj2) {
        // Same reference, both null included.
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Numbers are tested before anything else: Integer 1 and Long 1 are equal here though
        // their own equals says no.
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2) == 0;
        }
        // Arrays of different component types still compare element by element: Array.get boxes
        // primitives, so int[]{1} equals long[]{1}.
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            return arrayEquals(obj1, obj2);
        }
        if (obj1 instanceof List && obj2 instanceof List) {
            return listEquals((List) obj1, (List) obj2);
        }
        // A list and an array with the same elements are not equal.
        return obj1.equals(obj2);
    }

    /**
     * Whether two values are exactly equal: both null, or of the same class and equal, with no
     * numeric conversion (Integer 1 and Double 1.0 differ). Arrays compare by their elements.
     *
     * @param obj1 the first value, may be null
     * @param obj2 the second value, may be null
     * @return true when they are exactly equal
     */
    public static boolean equals_exactly(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null || obj1.getClass() != obj2.getClass()) {
            return false;
        }
        // Nested arrays compare by content, but elements use their own equals, so {Integer 1} and
        // {Long 1} differ.
        if (obj1 instanceof Object[]) {
            return Arrays.deepEquals((Object[]) obj1, (Object[]) obj2);
        }
        if (obj1.getClass().isArray()) {
            // Wrapping lets deepEquals pick the matching primitive comparison. For double arrays
            // NaN equals NaN, while 0.0 and -0.0 differ.
            return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
        }
        return obj1.equals(obj2);
    }

    /**
     * Whether a column name given by a template matches a column name of a table data.
     * Databases differ in the case they give names in, so the case is ignored.
     *
     * @param name1 a column name, may be null
     * @param name2 another column name, may be null
     * @return true when both are null or equal ignoring case
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        if (name1 == null || name2 == null) {
            // Equal only when both are null.
            return name1 == name2;
        }
        return name1.equalsIgnoreCase(name2);
    }

    /**
     * Orders two values for sorting. Null comes first; numbers compare by value whatever
     * their class; a number and a text that reads as a number compare as numbers, other texts
     * come after numbers; dates by time; values of one comparable class by their own order;
     * anything else by its text.
     *
     * @param obj1 the first value, may be null
     * @param obj2 the second value, may be null
     * @return negative, zero or positive as obj1 is less than, equal to or greater than obj2
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        // Null sorts before every value.
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2);
        }
        if (obj1 instanceof Number) {
            return compareNumberWithOther((Number) obj1, obj2);
        }
        if (obj2 instanceof Number) {
            // Negated so that compare(a, b) is always -compare(b, a) for number and non-number
            // pairs.
            return -compareNumberWithOther((Number) obj2, obj1);
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            return Long.compare(((Date) obj1).getTime(), ((Date) obj2).getTime());
        }
        if (obj1 instanceof Comparable && obj2 instanceof Comparable) {
            // Checked both ways so a subclass compares through its superclass's compareTo.
            // Unrelated comparable classes, such as String and Boolean, fall through to their
            // text.
            if (obj1.getClass().isInstance(obj2)) {
                return ((Comparable) obj1).compareTo(obj2);
            }
            if (obj2.getClass().isInstance(obj1)) {
                return -((Comparable) obj2).compareTo(obj1);
            }
        }
        // Example: Boolean true against "abc" compares "true" with "abc", a positive result.
        return obj1.toString().compareTo(obj2.toString());
    }

    /**
     * A number against a value that is not a number: a text reading as a number compares by
     * value, anything else sorts after the number.
     */
    private static int compareNumberWithOther(Number number, Object other) {
        BigDecimal parsed = parseNumber(other.toString());
        if (parsed == null) {
            // Blank or non-numeric text sorts after every number: compare(5, "abc") is -1,
            // compare("abc", 5) is 1.
            return -1;
        }
        return compareNumber(number, parsed);
    }

    private static BigDecimal parseNumber(String text) {
        // Trimmed so " 42 " reads as 42. Exponents such as "1e3" are accepted; grouped digits such
        // as "1,000" are not.
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Compares two numbers by value. NaN and infinities compare as doubles.
     */
    private static int compareNumber(Number n1, Number n2) {
        BigDecimal d1 = toBigDecimal(n1);
        BigDecimal d2 = toBigDecimal(n2);
        if (d1 == null || d2 == null) {
            // Only reached with NaN or an infinity. Double.compare puts NaN above everything,
            // +Infinity included.
            return Double.compare(n1.doubleValue(), n2.doubleValue());
        }
        // compareTo ignores scale: 1.00 and 1 compare as 0.
        return d1.compareTo(d2);
    }

    /**
     * The exact value of a number, or null for NaN and infinities.
     */
    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        // Float's text is its shortest form: 0.1f gives "0.1", whereas new BigDecimal(0.1) would
        // give 0.1000000000000000055...
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            // the shortest text of the value, so that 0.1f equals 0.1
            return new BigDecimal(n.toString());
        }
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte
                || n instanceof AtomicInteger
                || n instanceof AtomicLong) {
            // longValue is exact for these integral types.
            return BigDecimal.valueOf(n.longValue());
        }
        // Other Number classes are read through their text first. If that is not a decimal
        // literal, their double value is used.
        BigDecimal parsed = parseNumber(n.toString());
        if (parsed != null) {
            return parsed;
        }
        double d = n.doubleValue();
        // The exact binary value of the double.
        return Double.isNaN(d) || Double.isInfinite(d) ? null : new BigDecimal(d);
    }

    private static boolean arrayEquals(Object a1, Object a2) {
        int len = Array.getLength(a1);
        if (len != Array.getLength(a2)) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (!equals(Array.get(a1, i), Array.get(a2, i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean listEquals(List l1, List l2) {
        // Sizes are checked first so both iterators run out together.
        if (l1.size() != l2.size()) {
            return false;
        }
        // Iterators keep the cost linear even for lists without fast get(i).
        Iterator it1 = l1.iterator();
        Iterator it2 = l2.iterator();
        while (it1.hasNext()) {
            if (!equals(it1.next(), it2.next())) {
                return false;
            }
        }
        return true;
    }
}
