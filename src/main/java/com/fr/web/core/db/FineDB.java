package com.fr.web.core.db;

import org.h2.Driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The server's embedded H2 databases: how a connection to one is opened, and the shut-down of
 * the configuration database that the web application's shut-down asks for.
 */
public class FineDB {

    private FineDB() {
    }

    /**
     * Shuts down the configuration database. This server keeps its settings in the environment's
     * files and opens no configuration database, so none is open to close.
     *
     * @throws SQLException never here
     */
    public static void shutdownDB() throws SQLException {
    }

    /**
     * Opens a connection to an embedded H2 database of the server by its URL.
     *
     * @param url the H2 URL
     * @return the connection, which the caller closes
     * @throws SQLException when the database cannot be opened
     */
    public static Connection connect(String url) throws SQLException {
        // Every connection opens as the fixed user "sa". H2 creates a database that is not there
        // yet unless the URL forbids it.
        Properties info = new Properties();
        info.setProperty("user", "sa");
        info.setProperty("password", "");
        // The driver is asked directly: in a web application DriverManager may not see it.
        return Driver.load().connect(url, info);
    }
}
