package com.fr.write.config;

import com.fr.base.Formula;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

/**
 * One column of a submit statement: the column's name, the value written into it (a cell
 * reference, a formula or a constant), whether it is a key that finds the row, and whether an
 * unchanged cell leaves the column out of an update.
 */
public class ColumnConfig implements XMLable {

    public static final String XML_TAG = "ColumnConfig";

    private String columnName;
    private Object columnValue;
    private boolean isKey;
    private boolean skipUnmodified;

    public ColumnConfig() {
    }

    /**
     * @param columnName     the column's name
     * @param columnValue    a ColumnRow, a Formula or a constant
     * @param isKey          whether the column is a key of the row
     * @param skipUnmodified whether an update leaves the column out when its cell is unchanged
     */
    public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        // The value is kept as given, with no copy.
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name stays null, and missing flags read as false, so old templates neither
            // key nor skip a column.
            columnName = reader.getAttrAsString("name", null);
            isKey = reader.getAttrAsBoolean("isKey", false);
            skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            // The value is written by DBManipulation.writeColumnValue in writeXML, so the two must
            // stay in step.
            columnValue = DBManipulation.readColumnValue(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attribute names here must match those read in readXML.
        writer.startTAG(XML_TAG).attr("name", columnName).attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
        DBManipulation.writeColumnValue(writer, columnValue);
        writer.end();
    }

    /**
     * A copy whose value is copied too when it is a formula (a cell reference or a constant does
     * not change).
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow; only a Formula is copied, so editing one copy's formula leaves
        // the other alone.
        ColumnConfig cloned = (ColumnConfig) super.clone();
        if (columnValue instanceof Formula) {
            cloned.columnValue = ((Formula) columnValue).clone();
        }
        return cloned;
    }

    public String toString() {
        return columnName + (isKey ? "(key)" : "") + "=" + columnValue;
    }
}
