/*
 * Splits rows into groups by a key: the column value or, when a formula is set, the formula's
 * result with the value pushed as the current value; the key becomes the group's value. In list
 * mode each row is its own group. In continuum mode a new group starts whenever the key differs
 * from the previous row's. Otherwise rows with equal keys share one group, in the order each key
 * first appears. Only the mode and formula are kept in XML.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups rows by their value (or, when custom, by what a formula makes of it, the value shown as
 * $$$): all equal values in one group (GROUPING), each row on its own (LIST), or runs of equal
 * neighbours (CONTINUUM).
 */
public class FunctionGrouper extends RecordGrouper {
    /** Rows with equal values form one group. */
    public static final int GROUPING_MODE = 0;
    /** Every row is a group of its own. */
    public static final int LIST_MODE = 1;
    /** Neighbouring rows with equal values form one group. */
    public static final int CONTINUUM_MODE = 2;

    private int divideMode = GROUPING_MODE;
    /**
     * A null or blank formula makes the grouper group by the raw value.
     */
    private String formula;

    public FunctionGrouper() {
    }

    public FunctionGrouper(int divideMode) {
        this.divideMode = divideMode;
    }

    public int getDivideMode() {
        return divideMode;
    }

    /**
     * Whether the group key comes from a formula rather than the value itself.
     */
    public boolean isCustom() {
        return formula != null && formula.trim().length() > 0;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        if (rows == null || rows.length == 0) {
            return new Group[0];
        }
        // The current-value name space is pushed only when a formula will run, and it is removed
        // in the finally block so it does not outlive the call.
        CurrentValueNameSpace ns = null;
        if (isCustom() && calculator != null) {
            ns = new CurrentValueNameSpace(null);
            calculator.pushNameSpace(ns);
        }
        try {
            if (divideMode == LIST_MODE) {
                Group[] gs = new Group[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    gs[i] = new Group(key(valueAt(model, rows[i], column), ns, calculator), new int[]{rows[i]});
                }
                return gs;
            }
            List groups = new ArrayList();
            // Keys map to their row lists, while groups keeps them in first-seen order. For values
            // a, a, b, a, grouping mode gives a with rows 0, 1, 3 and b with row 2, while
            // continuum mode gives a, b, a.
            Map byKey = new LinkedHashMap();
            Object lastKey = null;
            IntList last = null;
            for (int i = 0; i < rows.length; i++) {
                Object k = key(valueAt(model, rows[i], column), ns, calculator);
                if (divideMode == CONTINUUM_MODE) {
                    // Continuum mode compares keys with ComparatorUtils.equals, while grouping
                    // mode relies on the map's equals and hashCode of each key.
                    if (last == null || !ComparatorUtils.equals(lastKey, k)) {
                        last = new IntList();
                        lastKey = k;
                        groups.add(new Object[]{k, last});
                    }
                    last.add(rows[i]);
                } else {
                    // A null key is stored under the sentinel, but the group's value stays null.
                    Object mapKey = k == null ? NULL_KEY : k;
                    IntList list = (IntList) byKey.get(mapKey);
                    if (list == null) {
                        list = new IntList();
                        byKey.put(mapKey, list);
                        groups.add(new Object[]{k, list});
                    }
                    list.add(rows[i]);
                }
            }
            Group[] gs = new Group[groups.size()];
            for (int i = 0; i < gs.length; i++) {
                Object[] g = (Object[]) groups.get(i);
                gs[i] = new Group(g[0], ((IntList) g[1]).toArray());
            }
            return gs;
        } finally {
            if (ns != null) {
                calculator.removeNameSpace(ns);
            }
        }
    }

    private static final Object NULL_KEY = new Object();

    /**
     * Without a name space the value is its own key; a failing formula is logged and the raw value
     * is used, so that row groups by its value.
     */
    private Object key(Object value, CurrentValueNameSpace ns, Calculator calculator) {
        if (ns == null) {
            return value;
        }
        ns.setCurrentValue(value);
        try {
            return Values.toValue(calculator.evalValue(formula));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error("Group formula " + formula + ": " + e.getMessage(), e);
            return value;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
            formula = reader.getAttrAsString("formula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("divideMode", divideMode).attr("formula", formula);
    }

    public boolean equals(Object o) {
        return o instanceof FunctionGrouper && ((FunctionGrouper) o).divideMode == divideMode
                && ComparatorUtils.equals(formula, ((FunctionGrouper) o).formula);
    }

    public int hashCode() {
        return divideMode;
    }
}
