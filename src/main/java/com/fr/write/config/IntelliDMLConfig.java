package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes each record by its keys: a record deleted on the page deletes its row, any other
 * updates its row, or inserts one when no row has its keys. Without key columns every record
 * is inserted (and a deleted one is not written).
 */
public class IntelliDMLConfig extends DMLConfig {

    public int execute(Connection conn, Object[] values, boolean[] modified, boolean deleted) throws SQLException {
        if (!hasKey()) {
            // With no key there is no row to find.
            return deleted ? 0 : insert(conn, values);
        }
        if (deleted) {
            return delete(conn, values);
        }
        int n = update(conn, values, modified);
        // When a key row exists but no column needed setting, n is 0 and 0 is returned. Only a
        // missing row leads to an insert.
        if (n > 0 || exists(conn, values)) {
            return n;
        }
        return insert(conn, values);
    }
}
