package com.fr.script;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The parameters of a calculation, by name. A name that is not there exactly is looked up with
 * its case ignored, as formulas write parameter names in any case.
 */
public class CalculatorMap extends HashMap {

    private CalculatorMap() {
    }

    /**
     * A map holding the given parameters (none when null).
     */
    public static CalculatorMap create(Map map) {
        // The given map is copied entry by entry, so later changes to it do not reach this map.
        CalculatorMap m = new CalculatorMap();
        if (map != null) {
            m.putAll(map);
        }
        return m;
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    public Object get(Object key) {
        // An exact key, a null key or a key that is not a String is looked up directly. Only a
        // String key that is not present as it is falls through to the scan below.
        if (super.containsKey(key) || !(key instanceof String)) {
            return super.get(key);
        }
        // This scan is linear in the number of parameters. When several names differ only in case,
        // the one HashMap iteration meets first is returned, and that order is not specified.
        for (Iterator it = entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey() instanceof String && ((String) e.getKey()).equalsIgnoreCase((String) key)) {
                return e.getValue();
            }
        }
        return null;
    }

    public boolean containsKey(Object key) {
        // A name that matches only when case is ignored counts as present only if its value is not
        // null. An exact key counts even with a null value.
        return super.containsKey(key) || get(key) != null;
    }
}
