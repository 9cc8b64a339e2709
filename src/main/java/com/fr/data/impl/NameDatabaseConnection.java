package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A connection given by the name of a connection that the server keeps
 * ({@link DatasourceManager}); it is looked up each time, so a changed setting takes effect.
 */
public class NameDatabaseConnection extends Connection {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the named connection's settings
     * @throws IllegalStateException when the server keeps no connection of this name
     */
    private Connection lookUp() {
        Connection con = DatasourceManager.getInstance().getConnection(name);
        // A name that resolves to this very object would make createConnection call itself
        // forever, so it counts as missing.
        if (con == null || con == this) {
            throw new IllegalStateException("No database connection named " + name);
        }
        return con;
    }

    public java.sql.Connection createConnection() throws Exception {
        // Looked up on each call, so the kept connection's current settings are used.
        return lookUp().createConnection();
    }

    /**
     * @return the named connection's driver, null when there is no such connection
     */
    public String getDriver() {
        // Unlike createConnection, a missing name gives null here, not an exception.
        Connection con = DatasourceManager.getInstance().getConnection(name);
        return con == null || con == this ? null : con.getDriver();
    }

    /**
     * @return the named connection's charset, null when there is no such connection
     */
    public String getNewCharsetName() {
        Connection con = DatasourceManager.getInstance().getConnection(name);
        return con == null || con == this ? null : con.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public boolean equals(Object o) {
        return o instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) o).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "[Name]" + name;
    }
}
