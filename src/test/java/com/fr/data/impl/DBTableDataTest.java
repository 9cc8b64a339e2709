package com.fr.data.impl;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBTableDataTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after createTable closes its
     * connection. Without it the CITY table would vanish before the tests run.
     */
    private static final String URL = "jdbc:h2:mem:dbtd;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void createTable() throws Exception {
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE CITY (NAME VARCHAR(40), COUNTRY VARCHAR(10))");
        PreparedStatement ps = con.prepareStatement("INSERT INTO CITY VALUES (?, ?)");
        String[][] rows = {{"Lyon", "FR"}, {"Berlin", "DE"}, {"Paris", "FR"}, {"Nice", "FR"}};
        for (String[] r : rows) {
            ps.setString(1, r[0]);
            ps.setString(2, r[1]);
            ps.executeUpdate();
        }
        con.close();
    }

    private static DBTableData cities(String sql) {
        return new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""), sql);
    }

    private static Calculator country(String value) {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("country", value)));
        return c;
    }

    @Test
    public void queryWithParameterGivesItsRows() throws Exception {
        // ${country} is filled from the calculator's parameter, inside the quoted SQL literal.
        DBTableData td = cities("SELECT NAME FROM CITY WHERE COUNTRY = '${country}' ORDER BY NAME");
        DataModel dm = td.createDataModel(country("FR"));
        assertTrue(dm instanceof MemCachedDBDataModel);
        assertEquals("NAME", dm.getColumnName(0));
        // Three FR cities, sorted by name: Lyon, Nice, Paris.
        assertEquals(3, dm.getRowCount());
        assertEquals("Lyon", dm.getValueAt(0, 0));
        assertEquals("Paris", dm.getValueAt(2, 0));
        dm.release();

        // more rows than may stay in memory: read through the disk cache, same rows
        td.setMaxMemRowCount(2);
        dm = td.createDataModel(country("FR"));
        assertTrue(dm instanceof DiskCacheDBDataModel);
        assertTrue(dm.hasRow(2));
        assertFalse(dm.hasRow(3));
        // Nice is row 1 in name order, whether the rows come from memory or from the disk cache.
        assertEquals("Nice", dm.getValueAt(1, 0));
        assertEquals(3, dm.getRowCount());
        dm.release();

        // type 0: the columns without the records
        dm = td.createDataModel(country("DE"), 0);
        assertEquals(1, dm.getColumnCount());
        assertEquals(0, dm.getRowCount());
        dm.release();
    }

    @Test
    public void badQueryFailsWithTableDataException() throws Exception {
        // createDataModel itself does not fail on a bad query. The error appears at the first
        // read, which is why getRowCount sits inside the try.
        DataModel dm = cities("SELECT NOPE FROM CITY WHERE COUNTRY = '${country}'").createDataModel(country("FR"));
        try {
            dm.getRowCount();
            fail("a bad query must fail");
        } catch (TableDataException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NOPE"));
        } finally {
            dm.release();
        }
    }
}
