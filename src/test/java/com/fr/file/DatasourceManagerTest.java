package com.fr.file;

import com.fr.base.Env;
import com.fr.dav.LocalEnv;
import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DatasourceManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
    }

    /** The file environment of the server over a folder. */
    private static Env folderEnv(File dir) {
        return LocalEnv.createEnv(dir.getPath());
    }

    /** Two rows of mixed values, as a data set. */
    public static class TwoRows implements TableData {
        public DataModel createDataModel(Calculator calculator) {
            List<Object[]> rows = new ArrayList<Object[]>();
            rows.add(new Object[]{1, "a", new BigDecimal("2.50"), new Timestamp(1000L), null});
            rows.add(new Object[]{2, "b", BigDecimal.ONE, new Timestamp(2000L), true});
            return new ProcedureDataModel("t", new String[]{"ID", "NAME", "AMOUNT", "AT", "FLAG"}, rows);
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            return new ParameterProvider[0];
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /** Connections, a held data set and the change record are written to datasource.xml and read back. */
    @Test
    public void settingsReadBack() throws Exception {
        Env env = folderEnv(tmp.newFolder("WEB-INF"));
        FRContext.setCurrentEnv(env);
        DatasourceManager dm = DatasourceManager.getInstance();
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:dsm1;DB_CLOSE_DELAY=-1", "sa", "");
        dm.putConnection("h2", jdbc);
        // The last argument caps the embedded rows: only 1 of the 2 rows is kept, as asserted
        // below.
        dm.putTableData("held", EmbeddedTableData.embedify(new TwoRows(), Calculator.createCalculator(), 1));
        ModifiedTable changed = new ModifiedTable();
        changed.setModifier("h2", "someone");
        // The modifier recorded is the name passed here, "local", not the "someone" set on the
        // table; the read-back check expects "local".
        dm.updateSelfConnectionTotalModifiedTable(changed, "local");
        env.writeResource(dm);

        // Setting the environment again makes getInstance read datasource.xml, so the checks below
        // see the written file.
        FRContext.setCurrentEnv(env);
        DatasourceManager read = DatasourceManager.getInstance();
        assertEquals(jdbc, read.getConnection("h2"));
        assertEquals("local", read.getConnectionTotalModifiedtables().getModifier("h2"));
        DataModel rows = read.getTableData("held").createDataModel(null);
        assertEquals(1, rows.getRowCount());
        // Each of the five values in row 0, including the null FLAG and the decimal 2.50, must
        // survive the write and read.
        for (int c = 0; c < 5; c++) {
            assertEquals(new TwoRows().createDataModel(null).getValueAt(0, c), rows.getValueAt(0, c));
        }
        // The named connection is resolved through the manager that was read back from the file.
        Connection con = new NameDatabaseConnection("h2").createConnection();
        try {
            assertArrayEquals(new String[]{"X"}, DBUtils.checkInColumnNames(con, "SELECT 1 AS X"));
        } finally {
            DBUtils.closeConnection(con);
        }
        try {
            // No data set with a cap of -1 throws TableDataException rather than giving an empty
            // table.
            EmbeddedTableData.embedify(null, null, -1);
            fail("no data set, no rows");
        } catch (TableDataException expected) {
        }
    }

    /** H2 function for the stored procedure test: the orders above a minimum. */
    public static ResultSet ordersOver(Connection con, int min) throws Exception {
        PreparedStatement ps = con.prepareStatement("SELECT ID FROM ORDERS WHERE AMOUNT > ? ORDER BY ID");
        ps.setInt(1, min);
        return ps.executeQuery();
    }

    /** A procedure's declared parameters come from the metadata; its call takes the calculator's value. */
    @Test
    public void storedProcedureCall() throws Exception {
        FRContext.setCurrentEnv(folderEnv(tmp.newFolder("WEB-INF")));
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:dsm2;DB_CLOSE_DELAY=-1", "sa", "");
        DatasourceManager.getInstance().putConnection("h2", jdbc);
        Connection con = jdbc.createConnection();
        StoreProcedureParameter[] params;
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE ORDERS(ID INT, AMOUNT INT)");
            // With a minimum of 100 only orders 2 (150) and 3 (300) qualify.
            st.execute("INSERT INTO ORDERS VALUES (1, 50), (2, 150), (3, 300)");
            st.execute("CREATE ALIAS ORDERS_OVER FOR 'com.fr.file.DatasourceManagerTest.ordersOver'");
            params = DialectFactory.generateDialect(con).getStoreProcedureDeclarationParameters(con, "ORDERS_OVER", null);
        } finally {
            // The metadata connection is closed here. The procedure call below opens its own
            // through the named connection.
            con.close();
        }
        assertEquals(1, params.length);
        assertTrue(params[0].isInput() && !params[0].isOutput());

        StoreProcedure sp = new StoreProcedure(new NameDatabaseConnection("h2"), "ORDERS_OVER", params);
        assertEquals(params[0].getName(), sp.get_IN_Parameters()[0].getName());
        Calculator c = Calculator.createCalculator();
        // The call takes its input value from the calculator, under the parameter name taken from
        // the metadata.
        c.set(params[0].getName(), 100);
        ProcedureDataModel[] models = sp.creatDataModel(c);
        assertEquals(1, models.length);
        assertEquals(Arrays.asList(2, 3), Arrays.asList(models[0].getValueAt(0, 0), models[0].getValueAt(1, 0)));
        assertNull(DatasourceManager.getInstance().getConnection("none"));
        try {
            // Calling a procedure that does not exist throws IllegalStateException, not an SQL
            // exception.
            new StoreProcedure(new NameDatabaseConnection("h2"), "NO_SUCH_PROC", params).creatDataModel(c);
            fail("a missing procedure cannot be called");
        } catch (IllegalStateException expected) {
        }
    }
}
