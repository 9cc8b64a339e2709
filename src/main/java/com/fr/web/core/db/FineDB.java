package com.fr.web.core.db;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The embedded configuration database: an H2 file database in the folder configdb/ of the
 * current environment (the WEB-INF folder). It opens with the first connection asked for and
 * stays open, while connections come and go, until {@link #shutdownDB()} closes it (the web
 * application's shut-down does so).
 */
public class FineDB {

    /** The folder of the database inside the environment's folder. */
    static final String FOLDER = "configdb";

    private static final String NAME = "db";

    /** The URL of the database that is open, null when none is. */
    private static String openURL = null;

    private FineDB() {
    }

    /**
     * A connection to the database of the current environment, which opens (and is created
     * if its files do not exist yet) when it is not open. A database of an earlier environment
     * that is still open is closed first. The caller closes the connection.
     *
     * @return the connection
     * @throws SQLException when there is no current environment or the database cannot be opened
     */
    public static synchronized Connection getConnection() throws SQLException {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            throw new SQLException("No current environment: the embedded database is not opened.");
        }
        String url = "jdbc:h2:" + new File(new File(env.getPath(), FOLDER), NAME).getAbsolutePath()
                + ";DB_CLOSE_DELAY=-1";
        if (openURL != null && !openURL.equals(url)) {
            shutdownDB();
        }
        Connection conn = connect(url);
        openURL = url;
        return conn;
    }

    /**
     * Closes the database if it is open: its connections are closed with it and its files
     * written. The next {@link #getConnection()} opens it again.
     *
     * @throws SQLException when the database cannot be shut down
     */
    public static synchronized void shutdownDB() throws SQLException {
        if (openURL == null) {
            return;
        }
        String url = openURL;
        openURL = null;
        try (Connection conn = connect(url); Statement st = conn.createStatement()) {
            st.execute("SHUTDOWN");
        }
    }

    /**
     * Opens a connection to an embedded H2 database of the server by its URL.
     *
     * @param url the H2 URL
     * @return the connection, which the caller closes
     * @throws SQLException when the database cannot be opened
     */
    public static Connection connect(String url) throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", "sa");
        info.setProperty("password", "");
        // The driver is asked directly: in a web application DriverManager may not see it.
        return org.h2.Driver.load().connect(url, info);
    }
}
