package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.TableProcedure;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server needs to know of a kind of database: how to list its schemas, tables, views
 * and stored procedures, how to read a procedure's text and parameters, how to name a table and
 * how to cut a query to a range of rows. This class answers through standard JDBC metadata and
 * standard SQL (INFORMATION_SCHEMA, LIMIT/OFFSET), which H2, MySQL and PostgreSQL understand;
 * databases that differ have a subclass.
 */
public class Dialect {

    /** Schemas of the database itself, passed over unless system objects are asked for. */
    private static final String[] SYSTEM_SCHEMAS = {"INFORMATION_SCHEMA", "SYS", "SYSTEM", "PG_CATALOG",
            "MYSQL", "PERFORMANCE_SCHEMA", "SYSIBM", "SYSCAT", "SYSTOOLS"};

    /**
     * @param schema a schema name
     * @return true when it is a schema of the database itself
     */
    public static boolean isSystemSchema(String schema) {
        if (schema == null) {
            return false;
        }
        for (String s : SYSTEM_SCHEMAS) {
            // The match ignores case, so "pg_catalog" counts.
            if (s.equalsIgnoreCase(schema)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the names of the database's schemas
     */
    public String[] getSchemas(Connection con) throws SQLException {
        List<String> list = new ArrayList<String>();
        ResultSet rs = con.getMetaData().getSchemas();
        try {
            while (rs.next()) {
                list.add(rs.getString("TABLE_SCHEM"));
            }
        } finally {
            rs.close();
        }
        return list.toArray(new String[0]);
    }

    /**
     * Lists the tables of a schema.
     *
     * @param schema   the schema, null for all
     * @param allTable true to list views with the tables
     * @return the tables (and views), in the order of the metadata
     */
    public TableProcedure[] getTableProcedure(Connection con, String schema, boolean allTable) throws SQLException {
        String[] types = allTable ? new String[]{"TABLE", "VIEW"} : new String[]{"TABLE"};
        List<TableProcedure> list = new ArrayList<TableProcedure>();
        // A null catalog and null schema mean no narrowing, and "%" matches every name.
        ResultSet rs = con.getMetaData().getTables(null, schema, "%", types);
        try {
            while (rs.next()) {
                list.add(new TableProcedure(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"),
                        rs.getString("TABLE_TYPE"), this));
            }
        } finally {
            rs.close();
        }
        return list.toArray(new TableProcedure[0]);
    }

    /**
     * Lists the stored procedures of a schema.
     *
     * @param rs      not read (a result holder of the caller); the listing opens its own
     * @param catalog the catalog, null for all
     * @param schema  the schema, null for all
     * @return the procedures, of kind "PROCEDURE"
     */
    public TableProcedure[] getProcedureList(Connection con, ResultSet rs, String catalog, String schema) throws SQLException {
        // rs is never read, and system procedures are always listed.
        return listProcedures(con.getMetaData(), catalog, schema, true);
    }

    /**
     * Lists procedures from the metadata.
     *
     * @param catalog    the catalog, null for all
     * @param schema     the schema, null for all
     * @param showSystem false to pass over the procedures of the database's own schemas
     */
    public TableProcedure[] listProcedures(DatabaseMetaData dmd, String catalog, String schema,
                                           boolean showSystem) throws SQLException {
        List<TableProcedure> list = new ArrayList<TableProcedure>();
        ResultSet rs = dmd.getProcedures(catalog, schema, "%");
        try {
            while (rs.next()) {
                String s = rs.getString("PROCEDURE_SCHEM");
                // Procedures of system schemas are still fetched and then skipped. A null schema
                // is never a system one.
                if (!showSystem && isSystemSchema(s)) {
                    continue;
                }
                list.add(new TableProcedure(s, rs.getString("PROCEDURE_NAME"), "PROCEDURE", this));
            }
        } finally {
            rs.close();
        }
        return list.toArray(new TableProcedure[0]);
    }

    /**
     * Cuts a query to a range of its rows.
     *
     * @param sql       the query
     * @param start     the first row, from 0
     * @param end       the row after the last, so end - start rows at most
     * @param typeNames the type names of the query's columns (for databases that must cast them;
     *                  not needed here)
     * @return the query of that range
     */
    public String getRowRangeSql(String sql, int start, int end, String[] typeNames) {
        // A negative start becomes 0, and an end before the start gives LIMIT 0. For example,
        // start 10 and end 30 give LIMIT 20 OFFSET 10, and start -5 and end 5 give LIMIT 5 OFFSET
        // 0.
        int from = Math.max(0, start);
        int count = Math.max(0, end - from);
        // The query becomes a derived table, so it must work as a subquery. MySQL and PostgreSQL
        // require the FR_T alias.
        return "SELECT * FROM (" + sql + ") FR_T LIMIT " + count + " OFFSET " + from;
    }

    /**
     * Reads the text of a stored procedure.
     *
     * @param procedureName the name, "schema.name" or the name alone
     * @param charset       the charset the text really has when the driver decodes it as
     *                      ISO-8859-1, null or empty to take the text as it comes
     * @return the text, empty when the database does not give it
     */
    public String getStoreProcedureText(Connection con, String procedureName, String charset) throws Exception {
        String[] sn = splitName(procedureName);
        // The schema condition is added only when the name has a schema, which keeps the
        // placeholders in step with readProcedureText's binds: the name first, the schema second.
        String sql = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ?"
                + (sn[0] == null ? "" : " AND ROUTINE_SCHEMA = ?");
        return readProcedureText(con, sql, sn, charset);
    }

    /**
     * Joins the texts that a query gives for a procedure, the query taking the procedure's name and,
     * when the name has one, its schema as parameters.
     */
    protected String readProcedureText(Connection con, String sql, String[] schemaAndName, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            // Subclass queries must put the name placeholder before the schema placeholder.
            ps.setString(1, schemaAndName[1]);
            if (schemaAndName[0] != null) {
                ps.setString(2, schemaAndName[0]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                while (rs.next()) {
                    // A long text can come in several rows. They are joined with no separator, and
                    // null rows are skipped.
                    String text = rs.getString(1);
                    if (text != null) {
                        sb.append(text);
                    }
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return convertCharset(sb.toString(), charset);
    }

    /**
     * Re-reads text that the driver decoded as ISO-8859-1 in the charset it really has.
     */
    protected static String convertCharset(String text, String charset) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(charset) || text == null) {
            return text;
        }
        // Each char up to 255 turns back into exactly its original byte, so the bytes can be
        // decoded in the real charset. An unknown charset name throws.
        return new String(text.getBytes("ISO-8859-1"), charset);
    }

    /**
     * Reads the declared parameters of a stored procedure from the metadata: those of its call's
     * argument list (a function's return value and the columns of a result set it returns are
     * passed over).
     *
     * @param storeProcedure the name, "schema.name" or the name alone
     * @param className      the package (catalog) the procedure belongs to, empty for none
     * @return the parameters in declaration order
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection con, String storeProcedure,
                                                                            String className) throws SQLException {
        String[] sn = splitName(storeProcedure);
        // An empty package means the catalog is not narrowed.
        String catalog = StringUtils.isEmpty(className) ? null : className;
        List<StoreProcedureParameter> list = new ArrayList<StoreProcedureParameter>();
        // The name is used as a JDBC pattern, where "_" and "%" match any character and any run of
        // characters.
        ResultSet rs = con.getMetaData().getProcedureColumns(catalog, sn[0], sn[1], "%");
        try {
            while (rs.next()) {
                // Return values, result columns and unknown kinds are skipped by the else branch
                // below.
                int kind = rs.getInt("COLUMN_TYPE");
                // Here "schema" holds the parameter's direction.
                int schema;
                if (kind == DatabaseMetaData.procedureColumnIn) {
                    schema = StoreProcedureParameter.IN;
                } else if (kind == DatabaseMetaData.procedureColumnInOut) {
                    schema = StoreProcedureParameter.INOUT;
                } else if (kind == DatabaseMetaData.procedureColumnOut) {
                    schema = StoreProcedureParameter.OUT;
                } else {
                    continue;
                }
                list.add(new StoreProcedureParameter(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), schema, null));
            }
        } finally {
            rs.close();
        }
        return list.toArray(new StoreProcedureParameter[0]);
    }

    /**
     * Names a table in SQL: each part of "schema.table" in double quotes (quotes inside doubled),
     * so that any name reads as a name and never as SQL.
     */
    public String table2SQL(String tableName) {
        String[] sn = splitName(tableName);
        // Each part is quoted separately: "s.t" gives "s"."t", and a name my"t gives "my""t".
        String t = quote(sn[1]);
        return sn[0] == null ? t : quote(sn[0]) + "." + t;
    }

    /**
     * Names a column in SQL, in this database's identifier quotes, so that any name reads as a
     * name and never as SQL.
     */
    public String column2SQL(String columnName) {
        return quote(columnName);
    }

    /**
     * @return the name in this database's identifier quotes
     */
    protected String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Splits "schema.name" at the last dot.
     *
     * @return {schema or null, name}
     */
    protected static String[] splitName(String name) {
        // The split is at the last dot: "a.b.c" gives {"a.b", "c"}. A leading dot gives no schema,
        // so ".t" stays ".t".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot <= 0) {
            return new String[]{null, name};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }
}
