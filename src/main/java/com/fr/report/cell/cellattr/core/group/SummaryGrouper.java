/*
 * Folds the column values of all given rows into one summary value chosen by the function name,
 * which is matched without regard to case; any other name sums. Only the function name is kept in
 * XML.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Sums up all rows into one group: SUM, AVERAGE, COUNT, MAX or MIN of the column.
 */
public class SummaryGrouper extends RecordGrouper {
    public static final String SUM = "SUM";
    public static final String AVERAGE = "AVERAGE";
    public static final String COUNT = "COUNT";
    public static final String MAX = "MAX";
    public static final String MIN = "MIN";

    private String function = SUM;

    public SummaryGrouper() {
    }

    public SummaryGrouper(String function) {
        this.function = function;
    }

    /**
     * One group of all rows whose value is the summary; numbers only count for SUM and AVERAGE,
     * COUNT counts non-empty values. No rows gives no group.
     */
    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        // No rows give no group at all, not a zero summary.
        if (rows == null || rows.length == 0) {
            return new Group[0];
        }
        double sum = 0;
        int numbers = 0;
        int count = 0;
        Object best = null;
        for (int i = 0; i < rows.length; i++) {
            Object v = valueAt(model, rows[i], column);
            // Null, Primitive.NULL and empty strings are skipped by every function, so they
            // neither count nor add.
            if (v == null || v == Primitive.NULL || "".equals(v)) {
                continue;
            }
            count++;
            Number n = Values.numberOf(v);
            if (n != null) {
                sum += n.doubleValue();
                numbers++;
            }
            // Values that read as numbers compare as numbers and others compare as they are; the
            // first non-empty value seeds best.
            Object c = n != null ? (Object) n : v;
            if (best == null
                    || (MAX.equalsIgnoreCase(function) && ComparatorUtils.compare(c, best) > 0)
                    || (MIN.equalsIgnoreCase(function) && ComparatorUtils.compare(c, best) < 0)) {
                best = c;
            }
        }
        Object value;
        if (COUNT.equalsIgnoreCase(function)) {
            value = Integer.valueOf(count);
        } else if (AVERAGE.equalsIgnoreCase(function)) {
            // The average is over numeric values only: for 2, "x" and 4 the sum is 6 over 2
            // numbers, giving 3, while COUNT gives 3.
            value = numbers == 0 ? (Object) Integer.valueOf(0) : Values.decimal(sum / numbers);
        } else if (MAX.equalsIgnoreCase(function) || MIN.equalsIgnoreCase(function)) {
            // Best stays null when every value was empty.
            value = best;
        } else {
            value = Values.decimal(sum);
        }
        // The group keeps a copy of all given rows, skipped ones included.
        return new Group[]{new Group(value, (int[]) rows.clone())};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            function = reader.getAttrAsString("function", SUM);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("function", function);
    }

    public boolean equals(Object o) {
        return o instanceof SummaryGrouper && ComparatorUtils.equals(function, ((SummaryGrouper) o).function);
    }

    public int hashCode() {
        return function == null ? 0 : function.hashCode();
    }
}
