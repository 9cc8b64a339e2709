package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The base of the verifiers: a message shown when the check fails, the cells the check is about
 * and the outcome of a check (0 passed, 1 failed, 2 the check could not be evaluated).
 */
public abstract class SimpleVerifier implements Verifier {

    /** The check passed. */
    public static final int TYPE_PASSED = 0;
    /** The check failed. */
    public static final int TYPE_FAILED = 1;
    /** The check could not be evaluated. */
    public static final int TYPE_ERROR = 2;

    private String message;
    private String[] columnRows;
    /**
     * A new verifier counts as passed until setType records another outcome.
     */
    private int type = TYPE_PASSED;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A verifier holds no cell reference of its own here; a subclass that does moves it.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW modColumnRow) {
        // Returns the change unaltered, as the Verifier contract asks.
        return modColumnRow;
    }

    /**
     * Reads the message (child "Message").
     */
    public void readXML(XMLableReader reader) {
        // Other children and all attributes are passed over here.
        if (reader.isChildNode() && "Message".equals(reader.getTagName())) {
            message = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null message writes no element, so reading it back leaves the message null.
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SimpleVerifier cloned = (SimpleVerifier) super.clone();
        if (columnRows != null) {
            // The array is copied so that the clone can change its entries without touching this
            // one. The strings themselves are shared.
            cloned.columnRows = columnRows.clone();
        }
        return cloned;
    }
}
