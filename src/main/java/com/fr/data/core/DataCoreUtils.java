package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.impl.Connection;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the data layer: reading a cell of a data model, finding a column by name, building
 * the query of a table, and the stored procedures listed per connection.
 */
public class DataCoreUtils {

    /** The procedures last listed for each connection: schema (path) to procedures. */
    private static final Map<Connection, Map<String, TableProcedure[]>> PROCEDURE_MAP =
            new HashMap<Connection, Map<String, TableProcedure[]>>();

    private DataCoreUtils() {
    }

    /**
     * The value of a cell of a data model.
     *
     * @return the value, or null when the model is null, the row or column is not there, or the
     * model cannot be read (logged)
     */
    public static Object getTableDataValue(DataModel dm, int row, int col) {
        // Negative indexes return null without asking the model.
        if (dm == null || row < 0 || col < 0) {
            return null;
        }
        try {
            // A row or column out of range gives null, the same answer as a null cell.
            if (col >= dm.getColumnCount() || !dm.hasRow(row)) {
                return null;
            }
            return dm.getValueAt(row, col);
        } catch (TableDataException e) {
            // A read failure is logged and gives null, so callers cannot tell it apart from a null
            // cell.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The index of the column of a name: the exact name first, else the name in another case.
     *
     * @return the index from 0, or -1 when the model has no such column (or name is null)
     */
    public static int getColumnIndexByName(DataModel dm, String name) throws TableDataException {
        if (dm == null || name == null) {
            return -1;
        }
        // Exact names get a full pass first. With columns "Name" and "name", asking for "name"
        // gives 1, not 0.
        int count = dm.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(dm.getColumnName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (name.equalsIgnoreCase(dm.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists the stored procedures of a schema from the metadata.
     *
     * @param catalog      the catalog, null for all
     * @param schema       the schema, null for all
     * @param isShowSystem false to pass over the procedures of the database's own schemas
     */
    public static TableProcedure[] getTableProcedureOfStoreProcedure(DatabaseMetaData dmd, String catalog,
                                                                     String schema, boolean isShowSystem) throws SQLException {
        // This is always the standard dialect, whatever the database, so the listing relies on
        // plain JDBC metadata.
        return new Dialect().listProcedures(dmd, catalog, schema, isShowSystem);
    }

    /**
     * Keeps the procedures listed for a connection (schema to procedures), replacing what was kept.
     */
    public static void putProcedureMap(Connection connection, Map map) {
        // The map is copied, so later changes to the caller's map do not reach the stored one. The
        // arrays themselves are shared. A null map stores an empty map. A key that is not a String
        // or a value that is not an array fails with ClassCastException.
        Map<String, TableProcedure[]> copy = new HashMap<String, TableProcedure[]>();
        if (map != null) {
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                copy.put((String) e.getKey(), (TableProcedure[]) e.getValue());
            }
        }
        // The map is static and shared between threads, so writes to it are synchronized on it.
        synchronized (PROCEDURE_MAP) {
            PROCEDURE_MAP.put(connection, Collections.unmodifiableMap(copy));
        }
    }

    /**
     * The query that reads a table: the query given when there is one, else every column of the
     * table, named the way the dialect quotes names.
     *
     * @param sql       a query, used as it is when not blank
     * @param tableName the table, "schema.table" or the name alone
     * @param dialect   the database's dialect; null quotes in the standard way
     */
    public static String createSelectSQL(String sql, String tableName, Dialect dialect) {
        // A query that is not blank wins, and tableName is then ignored.
        if (StringUtils.isNotBlank(sql)) {
            return sql;
        }
        if (StringUtils.isBlank(tableName)) {
            throw new IllegalArgumentException("Neither a query nor a table is given");
        }
        // With no dialect, "s.t" gives SELECT * FROM "s"."t".
        Dialect d = dialect == null ? new Dialect() : dialect;
        return "SELECT * FROM " + d.table2SQL(tableName);
    }
}
