package com.fr.data.impl.storeproc;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A call of a stored procedure: the connection, the procedure (its name, or a JDBC call such as
 * "{call P(?, ?)}") and its parameters in declaration order. Calling it gives a data model per
 * result set the procedure returns, and one holding its output parameters.
 */
public class StoreProcedure {

    /** The name of the model that holds the output parameters' values. */
    public static final String OUT_PARAMETERS = "OutParameters";

    private final Connection database;
    private final String query;
    private final StoreProcedureParameter[] parameters;

    /**
     * @param database   the connection
     * @param query      the procedure's name or a JDBC call text with one "?" per parameter
     * @param parameters the parameters in declaration order
     */
    public StoreProcedure(Connection database, String query, StoreProcedureParameter[] parameters) {
        this.database = database;
        this.query = query;
        this.parameters = parameters == null ? new StoreProcedureParameter[0] : parameters;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    /**
     * @return the parameters the procedure reads (IN and INOUT), with their given values
     */
    public Parameter[] get_IN_Parameters() {
        List<Parameter> list = new ArrayList<Parameter>();
        for (StoreProcedureParameter p : parameters) {
            // True for IN and INOUT parameters.
            if (p.isInput()) {
                list.add(new Parameter(p.getName(), p.getValue()));
            }
        }
        return list.toArray(new Parameter[0]);
    }

    /**
     * The JDBC call text: the query when it already is one ("{...}"), else "{call NAME(?, ...)}"
     * with one "?" per parameter.
     */
    String callText() {
        // Trimmed, so a leading space does not hide a "{" call text.
        String q = query == null ? StringUtils.EMPTY : query.trim();
        if (q.startsWith("{")) {
            return q;
        }
        // Example: query "P" with 3 parameters gives "{call P(?, ?, ?)}".
        StringBuilder sb = new StringBuilder("{call ").append(q).append('(');
        for (int i = 0; i < parameters.length; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(")}").toString();
    }

    /**
     * Calls the procedure. Each input parameter takes the value of the calculator's variable of
     * its name, or its own value when the calculator has none; output parameters are registered
     * with their types.
     *
     * @param calculator the calculation whose variables give the input values
     * @return a model per returned result set ("Table1", "Table2", ...), then the output
     * parameters' model when the procedure has output parameters
     * @throws IllegalStateException when the database cannot be reached or the call fails
     */
    public ProcedureDataModel[] creatDataModel(Calculator calculator) {
        List<ProcedureDataModel> result = new ArrayList<ProcedureDataModel>();
        java.sql.Connection con = null;
        try {
            con = database.createConnection();
            CallableStatement cs = con.prepareCall(callText());
            try {
                // JDBC indexes from 1 and by position, so a given "{...}" call must have its "?"
                // marks in the same order as the parameters.
                for (int i = 0; i < parameters.length; i++) {
                    StoreProcedureParameter p = parameters[i];
                    if (p.isInput()) {
                        // The calculator's variable wins over the parameter's own value.
                        Object v = calculator == null ? null : calculator.resolveVariable(p.getName());
                        if (v == null) {
                            v = p.getValue();
                        }
                        if (v == null) {
                            // A null value is sent with setNull and the parameter's type, since a
                            // bare null gives the driver no SQL type.
                            cs.setNull(i + 1, p.getType());
                        } else {
                            cs.setObject(i + 1, v);
                        }
                    }
                    // An INOUT parameter is both set above and registered here.
                    if (p.isOutput()) {
                        cs.registerOutParameter(i + 1, p.getType());
                    }
                }
                boolean isResult = cs.execute();
                int table = 0;
                // JDBC loop: a result set is read; an update count is skipped; false with update
                // count -1 means no results remain.
                while (true) {
                    if (isResult) {
                        ResultSet rs = cs.getResultSet();
                        try {
                            // Tables are numbered from 1, counting only result sets, not update
                            // counts.
                            result.add(read("Table" + (++table), rs));
                        } finally {
                            // Each result set is closed as soon as it is read, before the next one
                            // is asked for.
                            rs.close();
                        }
                    } else if (cs.getUpdateCount() == -1) {
                        break;
                    }
                    isResult = cs.getMoreResults();
                }
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                // Output values are read only after every result is consumed, the order JDBC
                // drivers may require.
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i].isOutput()) {
                        names.add(parameters[i].getName());
                        values.add(cs.getObject(i + 1));
                    }
                }
                // No output parameters means no OUT_PARAMETERS model.
                if (!names.isEmpty()) {
                    List<Object[]> rows = new ArrayList<Object[]>();
                    // One row, the columns in parameter order.
                    rows.add(values.toArray());
                    result.add(new ProcedureDataModel(OUT_PARAMETERS, names.toArray(new String[0]), rows));
                }
            } finally {
                cs.close();
            }
        } catch (Exception e) {
            // Logged and rethrown unchecked; the connection is still closed by the finally below.
            FRContext.getLogger().error(e.getMessage(), e);
            throw new IllegalStateException("Cannot call " + query + ": " + e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(con);
        }
        return result.toArray(new ProcedureDataModel[0]);
    }

    private static ProcedureDataModel read(String name, ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        String[] cols = new String[md.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            // The column label, which is the alias when the query gives one.
            cols[i] = md.getColumnLabel(i + 1);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        while (rs.next()) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
        }
        return new ProcedureDataModel(name, cols, rows);
    }
}
