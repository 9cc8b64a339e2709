/*
 * Tests the log database. With a signed-in LocalEnv on a temporary WEB-INF folder,
 * DBRecordManager.getInstance is FRLogger's record manager, and an execute record given to it is
 * found in EXECUTE_RECORD after shutdownDB. getConnection then opens the database again. tearDown
 * calls shutdownDB once more, so a second shutdown after the first must not fail.
 */
package com.fr.record;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DBRecordManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        DBRecordManager.shutdownDB();
        FRContext.setCurrentEnv(null);
    }

    /**
     * A record given to the logger is written to the log database when it shuts down (as the web
     * application's destroy does); the database opens again on its files under WEB-INF.
     */
    @Test
    public void shutdownWritesRecordsAndClosesTheDatabase() throws Exception {
        File webInf = tmp.newFolder("app", "WEB-INF");
        LocalEnv env = LocalEnv.createEnv(webInf.getPath());
        // The environment is signed in before it becomes the current one.
        env.signIn();
        FRContext.setCurrentEnv(env);

        DBRecordManager manager = DBRecordManager.getInstance();
        assertSame(manager, FRLogger.getLogger().getRecordManager());
        // The SQL text contains a doubled quote and must come back character for character, which
        // shows the text is stored as given.
        FRLogger.getLogger().getRecordManager().recordExecuteInfo("sales/q1.cpt",
                DeclareRecordType.EXECUTE_TYPE_PAGE, new ExecuteInfo("area=north", 42L, "SELECT 'it''s' FROM T"));

        DBRecordManager.shutdownDB();
        // Shutdown clears the static timer and gives the logger another record manager, so later
        // records no longer go to this manager.
        assertNull(DBRecordManager.DB_RECORD_MANAGER_TIMER);
        assertFalse(FRLogger.getLogger().getRecordManager() instanceof DBRecordManager);
        assertTrue(new File(webInf, "logdb").isDirectory());

        // Opened after shutdown on the files left in WEB-INF/logdb; try-with-resources closes the
        // connection, statement and result set.
        try (Connection log = DBRecordManager.getConnection(); Statement st = log.createStatement();
             ResultSet rs = st.executeQuery("SELECT TPATH, TYPE, PARAM, CONSUME, SQLTEXT FROM EXECUTE_RECORD")) {
            assertTrue(rs.next());
            assertEquals("sales/q1.cpt", rs.getString(1));
            assertEquals(DeclareRecordType.EXECUTE_TYPE_PAGE.getTypeValue(), rs.getInt(2));
            assertEquals("area=north", rs.getString(3));
            assertEquals(42L, rs.getLong(4));
            assertEquals("SELECT 'it''s' FROM T", rs.getString(5));
            // Exactly one row, for the single recorded execution.
            assertFalse(rs.next());
        }
    }
}
