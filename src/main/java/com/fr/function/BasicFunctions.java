/*
 * Builds the formula functions once, in a static block, into a map keyed by upper-case name, and
 * get looks them up. The aggregates first flatten their arguments through Values.flatten into one
 * list. numbers then drops booleans and keeps whatever Values.numberOf can read. sum keeps an
 * exact long total while it can and falls back to a double. MAX and MIN share extreme, which
 * differs only by the sign it multiplies comparisons with.
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.parser.Values;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The functions that formulas call by name (case ignored). The aggregates take any number of
 * values and ranges: SUM, AVERAGE, MAX and MIN use the values that are numbers (texts that read as
 * numbers count), COUNT counts the values that are not empty. IF(test, then[, else]) and
 * LEN(text) complete them, and SEQ gives sequence numbers.
 */
public final class BasicFunctions {

    /**
     * Every key is stored upper case, which is what lets get match names in any case.
     */
    private static final Map FUNCTIONS = new HashMap();

    static {
        FUNCTIONS.put("SUM", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                return sum(numbers(args));
            }
        });
        FUNCTIONS.put("COUNT", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                // COUNT counts every flattened value that is not empty, booleans and unreadable
                // texts included, unlike the numeric aggregates that go through numbers.
                int n = 0;
                List all = flat(args);
                for (int i = 0; i < all.size(); i++) {
                    if (!Values.isEmpty(all.get(i))) {
                        n++;
                    }
                }
                return Integer.valueOf(n);
            }
        });
        FUNCTIONS.put("AVERAGE", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                List ns = numbers(args);
                // With no readable number, the result is 0 rather than a division by zero; for
                // example, AVERAGE("a") gives 0.
                if (ns.isEmpty()) {
                    return Integer.valueOf(0);
                }
                // Divides as a double, so the numbers 3 and 4 give 7.0 / 2 = 3.5, which is handed
                // to Values.decimal.
                return Values.decimal(sum(ns).doubleValue() / ns.size());
            }
        });
        FUNCTIONS.put("MAX", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                return extreme(numbers(args), 1);
            }
        });
        FUNCTIONS.put("MIN", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                return extreme(numbers(args), -1);
            }
        });
        FUNCTIONS.put("IF", new Function() {
            public Object run(Object[] args, CalculatorProvider c) throws UtilEvalError {
                if (args.length < 2) {
                    throw new UtilEvalError("IF needs a test and a value");
                }
                // Only the test is unwrapped; the chosen branch is returned exactly as it was
                // passed in.
                if (Values.toBoolean(Values.unwrap(args[0]))) {
                    return args[1];
                }
                // With no else argument, a false test gives Boolean.FALSE; for example, IF(1>2,
                // "x") gives FALSE.
                return args.length > 2 ? args[2] : Boolean.FALSE;
            }
        });
        FUNCTIONS.put("LEN", new Function() {
            public Object run(Object[] args, CalculatorProvider c) {
                // With no argument, LEN gives 0 instead of failing on args[0].
                return Integer.valueOf(args.length == 0 ? 0 : Values.toText(Values.unwrap(args[0])).length());
            }
        });
        FUNCTIONS.put("SEQ", new SEQ());
    }

    private BasicFunctions() {
    }

    /**
     * The function of that name, case ignored, or null.
     */
    public static Function get(String name) {
        // English upper-casing keeps "if" mapping to "IF" whatever the default locale is; a null
        // name gives null.
        return name == null ? null : (Function) FUNCTIONS.get(name.toUpperCase(Locale.ENGLISH));
    }

    private static List flat(Object[] args) {
        List all = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            Values.flatten(args[i], all);
        }
        return all;
    }

    private static List numbers(Object[] args) {
        List all = flat(args);
        List ns = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            Object v = all.get(i);
            // Booleans are skipped before numberOf, so TRUE adds nothing to a SUM or an AVERAGE.
            Number n = v instanceof Boolean ? null : Values.numberOf(v);
            if (n != null) {
                ns.add(n);
            }
        }
        return ns;
    }

    /**
     * An integer sum while every number is an integer and it fits, a double sum otherwise.
     */
    private static Number sum(List ns) {
        long l = 0;
        boolean integral = true;
        double d = 0;
        for (int i = 0; i < ns.size(); i++) {
            Number n = (Number) ns.get(i);
            // The double total gathers every number from the start, so it is complete if the
            // integer path is abandoned later.
            d += n.doubleValue();
            if (integral && Values.isIntegral(n)) {
                try {
                    // Overflow ends the integer path; for example, Long.MAX_VALUE plus 1 throws
                    // here, and the sum comes out as a double.
                    l = Math.addExact(l, n.longValue());
                } catch (ArithmeticException e) {
                    integral = false;
                }
            } else {
                integral = false;
            }
        }
        return integral ? Values.integral(l) : (Number) Double.valueOf(d);
    }

    private static Object extreme(List ns, int sign) {
        if (ns.isEmpty()) {
            return Integer.valueOf(0);
        }
        Number best = (Number) ns.get(0);
        for (int i = 1; i < ns.size(); i++) {
            Number n = (Number) ns.get(i);
            // The comparison is strict, so ties keep the earliest number; for example, MAX(1, 1.0)
            // returns the Integer 1.
            if (ComparatorUtils.compare(n, best) * sign > 0) {
                best = n;
            }
        }
        return best;
    }
}
