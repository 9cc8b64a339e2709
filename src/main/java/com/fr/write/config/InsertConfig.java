package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Inserts every record as a new row; a record deleted on the page is not written.
 */
public class InsertConfig extends DMLConfig {

    public int execute(Connection conn, Object[] values, boolean[] modified, boolean deleted) throws SQLException {
        // A deleted record never reaches the database. modified is not used, because every record
        // is inserted whole.
        return deleted ? 0 : insert(conn, values);
    }
}
