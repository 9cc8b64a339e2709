/*
 * A submitter that runs one SQL statement. The execute method checks the inherited condition,
 * rewrites the statement through bindFormulas, and runs it on the connection given beforehand
 * through setConnection. readXML and writeXML keep the database name and the statement; the
 * connection is not written. Autocommit is switched off, and no commit or rollback is made here,
 * so whoever gives the connection ends the transaction.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.parser.Values;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a statement that the template gives over a named database connection. Each ${formula}
 * in the statement is evaluated with the submit's parameters and bound as a statement parameter
 * in its place, so that no value becomes SQL text.
 */
public class FreeSQLSubmiter extends AbstractSubmiter {

    /**
     * Used only in messages, toString and the XML; the connection is not looked up by this name
     * here.
     */
    private String dbName;
    private String sql;
    /**
     * Must be set before execute whenever the statement is not blank.
     */
    private Connection conn;

    public String getDBName() {
        return dbName;
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }

    public void execute(Report report, TableDataSource ds, Map parameters) throws Exception {
        try {
            super.execute(report, ds, parameters);
        } catch (MismatchException me) {
            return;
        }
        // A blank statement writes nothing, even when no connection is set.
        if (sql == null || sql.trim().length() == 0) {
            return;
        }
        if (conn == null) {
            throw new WriteException("No database connection to submit to: " + dbName);
        }
        // The formulas see the same context as the condition: the report, the data sets and the
        // submit's parameters.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(DMLReport.class, report);
        c.setAttribute(TableDataSource.class, ds);
        c.pushNameSpace(ParameterMapNameSpace.create(parameters));
        List<Object> params = new ArrayList<Object>();
        String statement = bindFormulas(c, sql, params);
        // Autocommit is left off afterwards, so this statement joins the caller's transaction with
        // other submitters.
        if (conn.getAutoCommit()) {
            conn.setAutoCommit(false);
        }
        PreparedStatement ps = conn.prepareStatement(statement);
        try {
            // JDBC parameters are 1-based, and their order is the order of the ${ } parts in the
            // statement.
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            // The message shows the statement with its '?' marks, not the bound values.
            throw new WriteException(e.getMessage() + "\n" + statement, e);
        } finally {
            ps.close();
        }
    }

    /**
     * Replaces each ${formula} by a parameter mark and adds the formula's value to params.
     *
     * @throws WriteException when a formula is not closed or cannot be evaluated
     */
    static String bindFormulas(Calculator c, String text, List<Object> params) throws WriteException {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int start;
        // For "update t set a=${$x} where id=${$id}" with x=5 and id=3, the result is "update t
        // set a=? where id=?" and params [5, 3]. The first '}' after "${" ends a formula.
        while ((start = text.indexOf("${", from)) >= 0) {
            int end = text.indexOf('}', start + 2);
            if (end < 0) {
                throw new WriteException("Unclosed ${ in the statement: " + text);
            }
            String formula = text.substring(start + 2, end);
            Object v;
            try {
                // The leading '=' makes the text parse as a formula.
                v = Values.unwrap(c.evalValue("=" + formula));
            } catch (UtilEvalError e) {
                throw new WriteException("Cannot evaluate ${" + formula + "}: " + e.getMessage(), e);
            }
            // The formula engine's NULL becomes a Java null, so setObject receives null.
            params.add(v == Primitive.NULL ? null : v);
            // Copies the text between the previous formula and this one.
            sb.append(text, from, start).append('?');
            from = end + 1;
        }
        // The tail after the last '}' is added; text without "${" comes back unchanged, and params
        // stays as it was.
        return sb.append(text.substring(from)).toString();
    }

    public void readXML(XMLableReader reader) {
        // The inherited reader takes the Condition child; each call sees one node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attributes".equals(tag)) {
                dbName = reader.getAttrAsString("dsName", null);
            } else if ("SQL".equals(tag)) {
                sql = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Attributes").attr("dsName", dbName).end();
        if (sql != null) {
            writer.startTAG("SQL").textNode(sql).end();
        }
    }

    public String toString() {
        return dbName + ": " + sql;
    }
}
