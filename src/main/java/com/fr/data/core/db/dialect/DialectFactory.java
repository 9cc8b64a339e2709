package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;

import java.sql.SQLException;

/**
 * Picks the dialect of a database: from an open connection's metadata (the product name), or
 * from a named connection's driver class.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * @param con an open connection
     * @return the dialect of its database; the standard one when the product is not known or the
     * metadata cannot be read
     */
    public static Dialect generateDialect(java.sql.Connection con) {
        String product = null;
        if (con != null) {
            try {
                // When the metadata cannot be read, the failure is logged and the product stays
                // null, which gives the standard dialect.
                product = con.getMetaData().getDatabaseProductName();
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return byText(product);
    }

    /**
     * @param connectionName the name of a connection the server keeps
     * @return the dialect its driver class names; the standard one for an unknown driver or name
     */
    public static Dialect getDialectByName(String connectionName) {
        Connection con = DatasourceManager.getInstance().getConnection(connectionName);
        // This matches on the driver class name, not on the product name.
        return byText(con == null ? null : con.getDriver());
    }

    private static Dialect byText(String text) {
        // The match is a case-insensitive substring match. Any text without "oracle", or null,
        // gives the standard dialect.
        if (text != null && text.toLowerCase().contains("oracle")) {
            return new OracleDialect();
        }
        return new Dialect();
    }
}
