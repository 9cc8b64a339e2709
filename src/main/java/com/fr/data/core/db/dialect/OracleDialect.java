package com.fr.data.core.db.dialect;

import com.fr.data.core.db.TableProcedure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Oracle database: procedures, functions and packages are listed and read from its
 * dictionary views (ALL_OBJECTS, ALL_SOURCE), and row ranges are cut with ROWNUM.
 */
public class OracleDialect extends Dialect {

    /**
     * Lists the procedures, functions and packages that an owner (schema) holds, system owners
     * included.
     *
     * @param rs      not read; the listing opens its own
     * @param catalog not used (Oracle has none)
     * @param schema  the owner, null for every owner
     */
    public TableProcedure[] getProcedureList(Connection con, ResultSet rs, String catalog, String schema) throws SQLException {
        // A null schema drops the owner filter, so the one parameter is bound only when a schema
        // is given; ordering by owner then name keeps each owner's objects together.
        String sql = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE FROM ALL_OBJECTS"
                + " WHERE OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION', 'PACKAGE')"
                + (schema == null ? "" : " AND OWNER = ?") + " ORDER BY OWNER, OBJECT_NAME";
        List<TableProcedure> list = new ArrayList<TableProcedure>();
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            if (schema != null) {
                ps.setString(1, schema);
            }
            ResultSet r = ps.executeQuery();
            try {
                while (r.next()) {
                    list.add(new TableProcedure(r.getString(1), r.getString(2), r.getString(3), this));
                }
            } finally {
                r.close();
            }
        } finally {
            ps.close();
        }
        return list.toArray(new TableProcedure[0]);
    }

    /**
     * Cuts the query with ROWNUM, which Oracle numbers from 1.
     */
    public String getRowRangeSql(String sql, int start, int end, String[] typeNames) {
        // A negative start counts as 0, and an end below the start gives no rows.
        int from = Math.max(0, start);
        int to = Math.max(from, end);
        // ROWNUM is numbered as rows pass the inner filter, so the upper bound is cut inside and
        // the lower bound outside on the FR_RN alias. For example, start 10 and end 20 give FR_RN
        // 11 to 20, the ten rows at zero-based indices 10 to 19.
        return "SELECT * FROM (SELECT FR_T.*, ROWNUM FR_RN FROM (" + sql + ") FR_T WHERE ROWNUM <= " + to
                + ") WHERE FR_RN > " + from;
    }

    /**
     * Reads the source lines of a procedure, function or package from ALL_SOURCE.
     */
    public String getStoreProcedureText(Connection con, String procedureName, String charset) throws Exception {
        String[] sn = splitName(procedureName);
        // A name with no owner part matches that name in every owner; ordering by TYPE then LINE
        // keeps the lines of each source type, such as a package and its body, together and in
        // order.
        String sql = "SELECT TEXT FROM ALL_SOURCE WHERE NAME = ?" + (sn[0] == null ? "" : " AND OWNER = ?")
                + " ORDER BY TYPE, LINE";
        return readProcedureText(con, sql, sn, charset);
    }
}
