package com.fr.data.core.db;

import com.fr.base.FRContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Helpers for JDBC connections: closing and rolling back without failing, and reading the
 * columns a query gives.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * Closes the connection; null or an already closed connection is passed over, a failure is
     * logged.
     */
    public static void closeConnection(Connection con) {
        if (con == null) {
            return;
        }
        try {
            // An already closed connection is passed over.
            if (!con.isClosed()) {
                con.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Rolls back what the connection has not committed; null, closed and auto-commit connections
     * have nothing to roll back. A failure is logged.
     */
    public static void rollback(Connection con) {
        if (con == null) {
            return;
        }
        try {
            // Under auto-commit, JDBC throws on rollback, so rollback is only called when
            // auto-commit is off.
            if (!con.isClosed() && !con.getAutoCommit()) {
                con.rollback();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Runs the query for at most one row and reads the names of its columns (their labels).
     *
     * @param con the open connection, left open
     * @param sql the query
     * @return the column names, in order
     * @throws SQLException when the query fails
     */
    public static String[] checkInColumnNames(Connection con, String sql) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            // Only the metadata is read, so fetching one row is enough.
            ps.setMaxRows(1);
            ResultSet rs = ps.executeQuery();
            try {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    // JDBC numbers columns from 1. A label is the AS alias when there is one, so
                    // the names are the ones the query shows.
                    names[i] = md.getColumnLabel(i + 1);
                }
                return names;
            } finally {
                // The result set is closed before its statement. The connection stays open for the
                // caller.
                rs.close();
            }
        } finally {
            ps.close();
        }
    }
}
