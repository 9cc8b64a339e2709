package com.fr.write.config;

import com.fr.base.Formula;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The statement settings of a built-in submit: the table and its columns, each with the value
 * written into it. A subclass decides which statements a record makes; every statement is
 * prepared with parameters, and the table and column names are quoted by the database's dialect.
 */
public abstract class DMLConfig implements XMLable {

    public static final String XML_TAG = "DMLConfig";

    private Table table;
    private List<ColumnConfig> columnConfigs = new ArrayList<ColumnConfig>();

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addColumnConfig(ColumnConfig columnConfig) {
        columnConfigs.add(columnConfig);
    }

    public int getColumnConfigCount() {
        return columnConfigs.size();
    }

    public ColumnConfig getColumnConfig(int i) {
        return columnConfigs.get(i);
    }

    /**
     * The cell that each column's value comes from: the cell of a cell reference, the first cell
     * that a formula refers to, null for a constant. The sheet finds the records through them.
     *
     * @return one entry per column
     */
    public ColumnRow[] getColumnRows() {
        // The array has one entry per column, in column order; a constant leaves its entry null.
        ColumnRow[] crs = new ColumnRow[columnConfigs.size()];
        for (int i = 0; i < crs.length; i++) {
            Object value = columnConfigs.get(i).getColumnValue();
            if (value instanceof ColumnRow) {
                crs[i] = (ColumnRow) value;
            } else if (value instanceof Formula) {
                ColumnRow[] related = ((Formula) value).getRelatedColumnRows();
                // A formula that refers to no cell counts as a constant.
                crs[i] = related.length > 0 ? related[0] : null;
            }
        }
        return crs;
    }

    /**
     * Writes one record.
     *
     * @param conn     the connection to write over
     * @param values   the value of each column, in the order of the columns
     * @param modified for each column whether its cell changed (true when that is not known)
     * @param deleted  whether the record was deleted on the page
     * @return the number of rows the statements changed
     * @throws SQLException when a statement fails
     */
    public abstract int execute(Connection conn, Object[] values, boolean[] modified, boolean deleted) throws SQLException;

    /**
     * @return whether any column is a key
     */
    protected boolean hasKey() {
        for (ColumnConfig cc : columnConfigs) {
            if (cc.isKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * INSERT INTO table (all columns) VALUES (?, ...).
     */
    protected int insert(Connection conn, Object[] values) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        // Column names, placeholders and params are built in one pass, so the i-th ? always gets
        // values[i].
        for (int i = 0; i < columnConfigs.size(); i++) {
            if (i > 0) {
                cols.append(", ");
                marks.append(", ");
            }
            cols.append(dialect.column2SQL(columnConfigs.get(i).getColumnName()));
            marks.append('?');
            params.add(values[i]);
        }
        return executeUpdate(conn, "INSERT INTO " + tableSQL(dialect) + " (" + cols + ") VALUES (" + marks + ")", params);
    }

    /**
     * UPDATE table SET (the columns that are no key and not left out as unchanged) WHERE keys.
     *
     * @return the rows changed; 0 also when there is no column to set
     */
    protected int update(Connection conn, Object[] values, boolean[] modified) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        StringBuilder set = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (int i = 0; i < columnConfigs.size(); i++) {
            ColumnConfig cc = columnConfigs.get(i);
            // Keys go only into the WHERE clause. A column with skipUnmodified and an unchanged
            // cell keeps its stored value.
            if (cc.isKey() || (cc.isSkipUnmodified() && !modified[i])) {
                continue;
            }
            if (set.length() > 0) {
                set.append(", ");
            }
            set.append(dialect.column2SQL(cc.getColumnName())).append(" = ?");
            params.add(values[i]);
        }
        // With nothing to set no statement runs. IntelliDMLConfig then calls exists() to tell this
        // 0 from a row that was not found.
        if (set.length() == 0) {
            return 0;
        }
        // Called after the SET loop because the ? marks are bound in list order: SET values first,
        // then key values.
        String where = where(dialect, values, params);
        return executeUpdate(conn, "UPDATE " + tableSQL(dialect) + " SET " + set + where, params);
    }

    /**
     * DELETE FROM table WHERE keys.
     */
    protected int delete(Connection conn, Object[] values) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        List<Object> params = new ArrayList<Object>();
        // The keys alone decide which rows go.
        String where = where(dialect, values, params);
        return executeUpdate(conn, "DELETE FROM " + tableSQL(dialect) + where, params);
    }

    /**
     * Whether a row with the record's keys exists.
     */
    protected boolean exists(Connection conn, Object[] values) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(conn);
        List<Object> params = new ArrayList<Object>();
        // Any row matching the keys is enough; only rs.next() is checked.
        String sql = "SELECT 1 FROM " + tableSQL(dialect) + where(dialect, values, params);
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next();
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    private String tableSQL(Dialect dialect) throws SQLException {
        // Fails before any statement is prepared, whether the table is unset or its name is null
        // or blank.
        if (table == null || table.getName() == null || table.getName().trim().length() == 0) {
            throw new SQLException("No table is set for the submit.");
        }
        // The dialect quotes the name for the database of this connection.
        return dialect.table2SQL(table.getName());
    }

    /**
     * " WHERE k1 = ? AND k2 IS NULL ..." over the key columns, their values added to params.
     */
    private String where(Dialect dialect, Object[] values, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columnConfigs.size(); i++) {
            ColumnConfig cc = columnConfigs.get(i);
            if (!cc.isKey()) {
                continue;
            }
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(dialect.column2SQL(cc.getColumnName()));
            // SQL never matches "= NULL". A null key becomes IS NULL and adds no parameter, so the
            // placeholder count still matches params.
            if (values[i] == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                params.add(values[i]);
            }
        }
        return sb.toString();
    }

    private static int executeUpdate(Connection conn, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            // A plain java.util.Date is not a JDBC type. It is bound as a Timestamp of the same
            // milliseconds, which keeps the time of day. The java.sql subclasses pass as they are.
            if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Time || v instanceof Timestamp)) {
                v = new Timestamp(((Date) v).getTime());
            }
            // JDBC parameters count from 1.
            ps.setObject(i + 1, v);
        }
    }

    /**
     * Reads the table and the columns; the element's attribute "class" has been read by the
     * caller to make this object.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Table".equals(tag)) {
                String name = reader.getAttrAsString("name", null);
                // A Table element without a name leaves the table null, and tableSQL then fails at
                // submit.
                table = name == null ? null : new Table(name);
            } else if (ColumnConfig.XML_TAG.equals(tag)) {
                addColumnConfig(reader.readXMLObject(new ColumnConfig()));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The subclass name goes into "class" so that a reader can make an InsertConfig or an
        // IntelliDMLConfig again.
        writer.startTAG(XML_TAG).attr("class", getClass().getName());
        if (table != null) {
            writer.startTAG("Table").attr("name", table.getName()).end();
        }
        for (ColumnConfig cc : columnConfigs) {
            cc.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        DMLConfig cloned = (DMLConfig) super.clone();
        // The list is rebuilt so the copies share neither the list nor any formula; the Table is
        // shared.
        cloned.columnConfigs = new ArrayList<ColumnConfig>();
        for (ColumnConfig cc : columnConfigs) {
            cloned.columnConfigs.add((ColumnConfig) cc.clone());
        }
        return cloned;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + table + ": " + columnConfigs + "]";
    }
}
