package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Value helpers of the report engine: text of a value, number of a text, formula results.
 */
public class Utils {

    /** A decimal number: sign, digits with an optional fraction, optional exponent. */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

    private Utils() {
    }

    /**
     * The text of a value as shown in a cell or a chart label, by the rule of
     * {@link GeneralUtils#objectToString(Object)}: null gives "", a whole Double or Float is
     * written without fraction ("3" for 3.0), anything else by its toString().
     *
     * @param obj the value
     * @return its text, never null
     */
    public static String objectToString(Object obj) {
        return GeneralUtils.objectToString(obj);
    }

    /**
     * Reads a number from text (surrounding blanks ignored). A whole number gives an Integer when
     * it fits, else a Long, else a BigInteger; a number with a fraction or an exponent gives a
     * Double.
     *
     * @param text the text, e.g. "12", "-3.5", "1e3"
     * @return the number, or null when the text is null, blank or not a number
     */
    public static Number string2Number(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // Accepts "5.", ".5" and "1e3", but not "." or "1e". Blank text fails here and gives null.
        if (!NUMBER.matcher(s).matches()) {
            return null;
        }
        if (s.startsWith("+")) {
            s = s.substring(1);
        }
        if (INTEGER.matcher(s).matches()) {
            BigInteger big = new BigInteger(s);
            // bitLength leaves out the sign bit. For example, 2147483647 and -2147483648 have 31
            // bits and give an Integer, while 2147483648 has 32 bits and gives a Long.
            if (big.bitLength() < Integer.SIZE) {
                return Integer.valueOf(big.intValue());
            }
            if (big.bitLength() < Long.SIZE) {
                return Long.valueOf(big.longValue());
            }
            return big;
        }
        // Only text with a fraction or an exponent reaches here, so the match above guarantees
        // Double.valueOf can read it.
        return Double.valueOf(s);
    }

    /**
     * The number of a value: a Number as it is, a Boolean as 1 or 0, anything else read from its
     * text by {@link #string2Number(String)}.
     *
     * @param obj        the value
     * @param returnNull what to give when the value is no number: true gives null, false gives 0
     * @return the number
     */
    public static Number objectToNumber(Object obj, boolean returnNull) {
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof Boolean) {
            // true is 1 and false is 0, so a Boolean never falls through to text parsing.
            return Integer.valueOf(((Boolean) obj).booleanValue() ? 1 : 0);
        }
        Number n = obj == null ? null : string2Number(obj.toString());
        // With returnNull false the result is never null, including for a null value.
        if (n == null && !returnNull) {
            return Integer.valueOf(0);
        }
        return n;
    }

    /**
     * Evaluates the formula and keeps the value as the formula's result. When the evaluation
     * fails, the error is logged and the formula's own text becomes the result.
     *
     * @param formula    the formula
     * @param calculator the calculator of the current evaluation
     */
    public static void dealFormulaValue(Formula formula, Calculator calculator) {
        if (formula == null) {
            return;
        }
        try {
            formula.setResult(calculator.evalValue(formula.getContent()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            formula.setResult(formula.getContent());
        }
    }

    /**
     * @return the formula as a number: its result, else its text read as a number; 0 when neither
     *         is a number (or no formula)
     */
    public static double formulaToNumber(Formula f) {
        if (f == null) {
            return 0;
        }
        // A result that is not a number is skipped, not taken as 0, so the formula's text is tried
        // next.
        Number n = f.getResult() == null ? null : objectToNumber(f.getResult(), true);
        if (n == null) {
            // getPureContent is read as a number; text that is not a number, or null, gives null
            // and so 0 below.
            n = string2Number(f.getPureContent());
        }
        return n == null ? 0 : n.doubleValue();
    }

    /**
     * Reads a stream to its end and closes it.
     *
     * @param in the stream; null gives an empty array
     * @return the bytes read
     * @throws UncheckedIOException when the stream cannot be read
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The inner finally closes the stream even when a read fails. A failure to close
                // also becomes an UncheckedIOException.
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Swaps two elements of a list; indices outside the list leave it as it is.
     *
     * @param list the list
     * @param i    one index
     * @param j    the other index
     */
    public static void swapElementsInList(List list, int i, int j) {
        // A null list or an index outside the list is ignored, so Collections.swap never throws
        // IndexOutOfBoundsException here.
        if (list == null || i < 0 || j < 0 || i >= list.size() || j >= list.size()) {
            return;
        }
        Collections.swap(list, i, j);
    }
}
