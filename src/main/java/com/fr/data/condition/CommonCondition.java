package com.fr.data.condition;

import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Compares a column of the current data row with a value: the column's value is what the
 * calculator's name spaces answer for the column name (a SingleRowNameSpace shows the row).
 */
public class CommonCondition extends AbstractCondition {
    private String columnName;
    private Compare compare;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    /**
     * A condition that compares the column with a value.
     *
     * @param columnName the column
     * @param op         the comparison, a Compare constant
     * @param value      the value to compare with
     */
    public CommonCondition(String columnName, int op, Object value) {
        this(columnName, new Compare(op, value));
    }

    public String getColumnName() {
        return columnName;
    }

    public Compare getCompare() {
        return compare;
    }

    /**
     * The value under test is not used: the column of the current row is compared. A condition
     * without a compare passes everything.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        if (compare == null) {
            return true;
        }
        Object left = columnName == null || calculator == null ? null : calculator.resolveVariable(columnName);
        try {
            return compare.eval(left, calculator);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    protected java.util.List compares() {
        java.util.List list = new java.util.ArrayList();
        if (compare != null) {
            list.add(compare);
        }
        return list;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return dependenceOf(compare);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("column", null);
        } else if ("Compare".equals(reader.getTagName())) {
            compare = reader.readXMLObject(new Compare());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("column", columnName);
        if (compare != null) {
            writer.startTAG("Compare");
            compare.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CommonCondition c = (CommonCondition) super.clone();
        if (compare != null) {
            c.compare = (Compare) compare.clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof CommonCondition && ComparatorUtils.equals(columnName, ((CommonCondition) o).columnName)
                && ComparatorUtils.equals(compare, ((CommonCondition) o).compare);
    }

    public int hashCode() {
        return (columnName == null ? 0 : columnName.hashCode()) * 31 + (compare == null ? 0 : compare.hashCode());
    }

    public String toString() {
        return columnName + " " + compare;
    }
}
