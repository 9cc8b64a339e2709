package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The settings of a database connection, which open a JDBC connection when asked. Besides the
 * way to connect, a connection may name the charset its text really has, for databases whose
 * driver hands text over as ISO-8859-1 characters of another charset's bytes.
 */
public abstract class Connection implements XMLable {

    /**
     * Null means no charset is set; then no text is converted and nothing is written to XML.
     */
    private String newCharsetName;

    /**
     * Opens a JDBC connection; the caller closes it.
     *
     * @return the open connection
     * @throws Exception when the database cannot be reached
     */
    public abstract java.sql.Connection createConnection() throws Exception;

    /**
     * @return the class name of the JDBC driver this connection uses, null when unknown
     */
    public abstract String getDriver();

    /**
     * Opens a connection and closes it again.
     *
     * @throws Exception when the database cannot be reached
     */
    public void testConnection() throws Exception {
        java.sql.Connection con = createConnection();
        // A null connection counts as failure.
        if (con == null) {
            throw new Exception("Cannot connect to database!");
        }
        // The connection is closed at once; this only checks that the database can be reached.
        con.close();
    }

    /**
     * @return the charset the database's text really has, null for none set
     */
    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Reads the charset element that {@link #writeXML} wrote.
     */
    public void readXML(XMLableReader reader) {
        // Only the Charset child is read here; a missing attribute leaves the charset null.
        if (reader.isChildNode() && "Charset".equals(reader.getTagName())) {
            setNewCharsetName(reader.getAttrAsString("newCharsetName", null));
        }
    }

    /**
     * Writes the charset, when set, as an element of its own.
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null charset writes no element, so reading the XML back leaves it null.
        if (newCharsetName != null) {
            writer.startTAG("Charset").attr("newCharsetName", newCharsetName).end();
        }
    }

    protected boolean charsetsEqual(Connection other) {
        return ComparatorUtils.equals(newCharsetName, other.newCharsetName);
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow; the charset string is shared.
        return super.clone();
    }
}
