package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.AbstractTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogManager;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows of a query run through a database connection. The query runs when the model is first
 * read; the result set is then read forward, row by row, and the subclasses decide where the rows
 * read are kept. Text that the connection names a charset for (see
 * {@link Connection#getNewCharsetName()}) is re-read in that charset; large objects are read
 * into text (CLOB) or bytes (BLOB) while the result set is open.
 */
public abstract class AbstractDBDataModel extends AbstractTableData {

    private final Connection database;
    private final String sql;

    private String[] columnNames;
    private java.sql.Connection con;
    private PreparedStatement statement;
    private ResultSet resultSet;
    /**
     * True once the result set is closed, so readNextRow answers null instead of touching a closed
     * result set.
     */
    private boolean resultSetDone = false;

    /**
     * @param database the connection the query runs through
     * @param sql      the query, its parameters already put in
     */
    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    /**
     * @return the connection the query runs through
     */
    public Connection getDatabase() {
        return database;
    }

    /**
     * @return the query
     */
    public String getSql() {
        return sql;
    }

    /**
     * Counts the query's rows in the database ("SELECT COUNT(*)" over the query), without reading
     * them. A query that cannot be counted this way (a procedure call, a database that does not
     * take it as a sub-query) gives -1.
     *
     * @return the number of rows, or -1 when it is not known
     */
    public int shortcutGetRowCount() {
        if (database == null || StringUtils.isBlank(sql)) {
            return -1;
        }
        // Trailing semicolons are stripped because the query is wrapped as a sub-query; "SELECT *
        // FROM t;;" becomes "SELECT * FROM t".
        String query = sql.trim();
        while (query.endsWith(";")) {
            query = query.substring(0, query.length() - 1).trim();
        }
        java.sql.Connection c = null;
        try {
            c = database.createConnection();
            // The FR_COUNT alias is there because some databases refuse a sub-query without a
            // name.
            PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM (" + query + ") FR_COUNT");
            try {
                ResultSet rs = ps.executeQuery();
                try {
                    // A count query that returns no row also gives -1.
                    return rs.next() ? rs.getInt(1) : -1;
                } finally {
                    rs.close();
                }
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().info("Cannot count the rows of \"" + sql + "\": " + e.getMessage());
            return -1;
        } finally {
            DBUtils.closeConnection(c);
        }
    }

    public int getColumnCount() throws TableDataException {
        return columnNames().length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        String[] names = columnNames();
        if (columnIndex < 0 || columnIndex >= names.length) {
            throw new TableDataException("No column " + columnIndex + " in the query \"" + sql + "\"");
        }
        return names[columnIndex];
    }

    /**
     * The column names; the query runs the first time.
     */
    protected synchronized String[] columnNames() throws TableDataException {
        // This stays null until a query succeeds, so a failed first run is tried again on the next
        // call.
        if (columnNames == null) {
            openResultSet();
        }
        return columnNames;
    }

    /**
     * Runs the query and reads the names (labels) of its columns; the result set stays open for
     * {@link #readNextRow()}.
     *
     * @throws TableDataException when the database cannot be reached or the query fails
     */
    protected synchronized void openResultSet() throws TableDataException {
        // An earlier result set is closed first, so reopening starts again at the first row and
        // does not leave the old connection open.
        closeResultSet();
        if (database == null) {
            throw new TableDataException("No database connection for the query \"" + sql + "\"");
        }
        try {
            con = database.createConnection();
            // Forward-only and read-only, so each row can be read once, in order; the subclasses
            // must keep whatever they need later.
            statement = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            FRLogManager.declareSQL(sql);
            resultSet = statement.executeQuery();
            ResultSetMetaData md = resultSet.getMetaData();
            String[] names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                // Labels rather than names, so aliases given with AS appear; they get the same
                // charset conversion as the values.
                names[i] = convertCharset(md.getColumnLabel(i + 1));
            }
            columnNames = names;
            // Reset here because the closeResultSet call above set it.
            resultSetDone = false;
        } catch (Exception e) {
            closeResultSet();
            throw new TableDataException("Cannot run the query \"" + sql + "\": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the next row of the open result set; at the end the result set is closed.
     *
     * @return the row's values, or null after the last row
     * @throws TableDataException when reading fails
     */
    protected synchronized Object[] readNextRow() throws TableDataException {
        // Reading rows without having asked for the columns runs the query first.
        if (columnNames == null) {
            openResultSet();
        }
        if (resultSetDone) {
            return null;
        }
        try {
            // The connection is freed as soon as the last row has been read, without waiting for
            // release.
            if (!resultSet.next()) {
                closeResultSet();
                return null;
            }
            Object[] row = new Object[columnNames.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = readValue(resultSet, i + 1);
            }
            return row;
        } catch (Exception e) {
            // After a read error the result set is closed, and later calls return null instead of
            // running the query again.
            closeResultSet();
            throw new TableDataException("Cannot read the rows of \"" + sql + "\": " + e.getMessage(), e);
        }
    }

    private Object readValue(ResultSet rs, int column) throws SQLException, UnsupportedEncodingException {
        Object value = rs.getObject(column);
        // Large objects are read into values now, while the result set is still open. CLOB text
        // then gets the charset conversion below, but BLOB bytes do not.
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            value = clob.getSubString(1, (int) clob.length());
        } else if (value instanceof Blob) {
            Blob blob = (Blob) value;
            value = blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof String) {
            value = convertCharset((String) value);
        }
        return value;
    }

    private String convertCharset(String text) throws UnsupportedEncodingException {
        String charset = database.getNewCharsetName();
        // A null text, or no charset or an empty one, leaves the text unchanged; an unknown
        // charset throws, and the callers turn that into a TableDataException.
        if (text == null || StringUtils.isEmpty(charset)) {
            return text;
        }
        // Each character below U+0100 becomes one byte, and those bytes are decoded in the named
        // charset. For example, the characters U+00C3 U+00A9 give the bytes C3 A9, which UTF-8
        // reads as one character.
        return new String(text.getBytes("ISO-8859-1"), charset);
    }

    /**
     * Closes the result set, its statement and connection, if open; no more row is read from it.
     */
    protected synchronized void closeResultSet() {
        // Set first, so that even a failed close stops any further reads.
        resultSetDone = true;
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            // The fields are cleared in finally, so a close error still releases the connection
            // and the next open starts clean.
            resultSet = null;
            statement = null;
            DBUtils.closeConnection(con);
            con = null;
        }
    }

    /**
     * Closes what the query holds open in the database.
     */
    public void release() throws Exception {
        closeResultSet();
    }

    /**
     * Groups all rows column by column for an expansion that is worked out at once: for each of
     * the columns a map from the key of a row (the texts of its group values in the columns
     * before, joined; the columns after index dim do not lengthen the key, and dim -1 means all
     * do) to the groups of that column among the rows of that key.
     *
     * @param columns  the column indices, in cell order
     * @param dim      the last column that lengthens the key, -1 for all
     * @param groupers the grouper of each column
     * @return one GroupColumnMap per column
     * @throws TableDataException when the rows cannot be read
     */
    public Object[] iterateResultSet4Group(int[] columns, int dim, Grouper[] groupers) throws TableDataException {
        int rowCount = getRowCount();
        Object[] result = new Object[columns.length];
        // the rows of each key of the current column, keys in first-row order
        Map keyRows = new LinkedHashMap();
        // The empty key starts out holding rowCount rows.
        keyRows.put("", IntList.getRangeFromCache(rowCount));
        for (int i = 0; i < columns.length; i++) {
            GroupColumnMap map = new GroupColumnMap();
            Map nextKeyRows = new LinkedHashMap();
            for (Iterator it = keyRows.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                Group[] groups = groupers[i].groupRows(this, columns[i], (int[]) e.getValue());
                GroupList list = new GroupList();
                for (int k = 0; k < groups.length; k++) {
                    list.add(groups[k]);
                    // Columns after dim pass the key on unchanged; the others append the group
                    // value's text to it.
                    String next = dim != -1 && i > dim ? key : key + groups[k].getValue();
                    int[] rows = groups[k].getArray().toArray();
                    int[] old = (int[]) nextKeyRows.get(next);
                    // Two groups that lead to the same key have their rows merged and sorted
                    // ascending, so that key's row list stays in row order.
                    if (old != null) {
                        int[] merged = Arrays.copyOf(old, old.length + rows.length);
                        System.arraycopy(rows, 0, merged, old.length, rows.length);
                        Arrays.sort(merged);
                        rows = merged;
                    }
                    nextKeyRows.put(next, rows);
                }
                map.put(key, list);
            }
            result[i] = map;
            keyRows = nextKeyRows;
        }
        return result;
    }
}
