/*
 * Opens database connections from four stored strings: a driver class, a URL, a user and a
 * password. createConnection() loads the driver class when one is named and then asks
 * DriverManager for a new connection. The four strings go in and out of one DatabaseAttr element,
 * alongside the parent class's own XML. Equality compares all four strings plus the inherited
 * charset check.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Objects;

/**
 * A connection given by a JDBC driver class, URL, user and password.
 */
public class JDBCDatabaseConnection extends Connection {

    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection() {
        // Defaults to empty strings rather than nulls, the same value readXML() gives a missing
        // attribute.
        this(StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY);
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Loads the driver class (when one is named) and opens the URL with the user and password.
     */
    public java.sql.Connection createConnection() throws Exception {
        // A blank driver skips class loading and leaves DriverManager to find a driver for the
        // URL; the name is trimmed so stray spaces do not break the class lookup.
        if (StringUtils.isNotBlank(driver)) {
            GeneralUtils.classForName(driver.trim());
        }
        // Each call opens a new connection, which the caller must close.
        return DriverManager.getConnection(url, user, password);
    }

    public String getDriver() {
        return driver;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its own children first; this then takes only a DatabaseAttr element.
        super.readXML(reader);
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            driver = reader.getAttrAsString("driver", StringUtils.EMPTY);
            url = reader.getAttrAsString("url", StringUtils.EMPTY);
            user = reader.getAttrAsString("user", StringUtils.EMPTY);
            password = reader.getAttrAsString("password", StringUtils.EMPTY);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseAttr").attr("driver", driver).attr("url", url)
                .attr("user", user).attr("password", password).end();
        // The connection's own element is written before the parent's part.
        super.writeXML(writer);
    }

    public boolean equals(Object o) {
        if (!(o instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection c = (JDBCDatabaseConnection) o;
        return ComparatorUtils.equals(driver, c.driver) && ComparatorUtils.equals(url, c.url)
                && ComparatorUtils.equals(user, c.user) && ComparatorUtils.equals(password, c.password)
                && charsetsEqual(c);
    }

    public int hashCode() {
        // Leaves out the password and charset; objects that are equal still hash alike because
        // equals checks every field hashed here.
        return Objects.hash(driver, url, user);
    }

    public String toString() {
        // Shows only the driver in brackets followed by the URL; the user and password are never
        // included.
        return "[" + driver + "]" + url;
    }
}
