package com.fr.data.condition;

import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Compares a column of the current data row with a value: the column's value is what the
 * calculator's name spaces answer for the column name (a SingleRowNameSpace shows the row).
 */
public class CommonCondition extends ObjectCondition {
    private String columnName;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, Compare compare) {
        super(compare);
        this.columnName = columnName;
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

    /**
     * The value under test is not used: the column of the current row is compared. A condition
     * without a compare passes everything.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        if (getCompare() == null) {
            // Checked first, so no name look-up is made when there is nothing to compare.
            return true;
        }
        // The value passed in is discarded and the column's value comes from the name spaces. A
        // missing column name or calculator compares null instead.
        return super.eval(columnName == null || calculator == null ? null : calculator.resolveVariable(columnName), calculator);
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads the column; child elements such as Compare go to
        // ObjectCondition.
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("column", null);
        } else {
            super.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("column", columnName);
        super.writeXML(writer);
    }

    public boolean equals(Object o) {
        // Also requires equal compares, and super.equals checks for the exact class.
        return o instanceof CommonCondition && ComparatorUtils.equals(columnName, ((CommonCondition) o).columnName)
                && super.equals(o);
    }

    public int hashCode() {
        // Uses the same fields that equals compares, so equal conditions hash alike.
        return (columnName == null ? 0 : columnName.hashCode()) * 31 + super.hashCode();
    }

    public String toString() {
        return columnName + " " + getCompare();
    }
}
