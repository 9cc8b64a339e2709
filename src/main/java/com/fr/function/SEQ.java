package com.fr.function;

import com.fr.parser.Values;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * SEQ() gives 1, 2, 3, ... on its successive calls in one calculation; SEQ(name) keeps a
 * separate sequence per name. The counters live in the calculator under {@link #SEQMAP}, so
 * removing that attribute starts the sequences again.
 */
public class SEQ implements Function {

    /** Attribute key of the counters of a calculator. */
    public static final Object SEQMAP = new Object() {
        // Only for readable logs. The key is matched by identity, since equals is not overridden.
        public String toString() {
            return "SEQ.SEQMAP";
        }
    };

    public Object run(Object[] args, CalculatorProvider calculator) {
        Map counters = (Map) calculator.getAttribute(SEQMAP);
        if (counters == null) {
            counters = new HashMap();
            calculator.setAttribute(SEQMAP, counters);
        }
        // SEQ() counts under the name "", so SEQ("") shares its sequence.
        String key = args.length == 0 ? "" : Values.toText(args[0]);
        // Example: the first call with a name gives 1, the next 2, and so on.
        Integer next = Integer.valueOf(counters.containsKey(key) ? ((Integer) counters.get(key)).intValue() + 1 : 1);
        counters.put(key, next);
        return next;
    }
}
