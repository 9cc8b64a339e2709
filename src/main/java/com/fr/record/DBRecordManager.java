package com.fr.record;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import com.fr.general.RecordManager;
import com.fr.web.core.db.FineDB;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The log database: the execute records (which template ran, how, with which parameters, for
 * how long and with which SQL) kept in the table EXECUTE_RECORD of an H2 file database in the
 * folder logdb/ of the current environment (the WEB-INF folder). Records are queued as they
 * come and written in batches by {@link #DB_RECORD_MANAGER_TIMER}, so a run never waits on the
 * log database; {@link #shutdownDB()} writes what is queued and closes the database.
 */
public class DBRecordManager implements RecordManager {

    /**
     * Writes the queued records every {@link #FLUSH_PERIOD} milliseconds; null while no record
     * manager runs. The engine module cancels it when it stops.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    /** Milliseconds between two writes of the queued records. */
    static final long FLUSH_PERIOD = 5000L;

    /** The folder of the database inside the environment's folder. */
    static final String FOLDER = "logdb";

    /**
     * The H2 file name inside logdb/.
     */
    private static final String NAME = "log";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS EXECUTE_RECORD ("
            + "ID BIGINT AUTO_INCREMENT PRIMARY KEY, TPATH VARCHAR, TYPE INT, PARAM CLOB, "
            + "CONSUME BIGINT, SQLTEXT CLOB, RECORD_TIME TIMESTAMP)";

    private static final String INSERT = "INSERT INTO EXECUTE_RECORD "
            + "(TPATH, TYPE, PARAM, CONSUME, SQLTEXT, RECORD_TIME) VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Guarded by the class lock, which every static synchronized method takes.
     */
    private static DBRecordManager instance = null;

    /** The URL of the database that is open, null when none is. */
    private static String openURL = null;

    /**
     * Guarded by its own lock only, so queuing a record never waits for a batch write that holds
     * the class lock.
     */
    private final List<Record> queue = new ArrayList<Record>();

    private DBRecordManager() {
    }

    /**
     * The running record manager. The first call starts it: it puts itself in place as the
     * logger's record manager and starts {@link #DB_RECORD_MANAGER_TIMER}. Nothing is opened
     * until records are written.
     *
     * @return the record manager
     */
    public static synchronized DBRecordManager getInstance() {
        if (instance == null) {
            // The timer task captures this local rather than instance, so it keeps flushing its
            // own manager after shutdownDB clears instance.
            final DBRecordManager manager = new DBRecordManager();
            instance = manager;
            // Daemon thread: it does not keep the JVM alive, and records queued since the last run
            // are lost unless shutdownDB runs.
            DB_RECORD_MANAGER_TIMER = new Timer("DBRecordManager", true);
            // First run after 5000 ms, then every 5000 ms.
            DB_RECORD_MANAGER_TIMER.schedule(new TimerTask() {
                public void run() {
                    try {
                        manager.flush();
                    } catch (Exception e) {
                        FRLogger.getLogger().error("Execute records not written: " + e.getMessage(), e);
                    }
                }
            }, FLUSH_PERIOD, FLUSH_PERIOD);
            FRLogger.getLogger().setRecordManager(manager);
        }
        return instance;
    }

    /**
     * Queues a record of one run; the timer writes it to the log database.
     *
     * @param path the template's path
     * @param type what kind of run it was
     * @param info parameters, duration and SQL of the run
     */
    public void recordExecuteInfo(String path, DeclareRecordType type, ExecuteInfo info) {
        // The time is taken when the record is queued, so RECORD_TIME can be up to about one flush
        // period earlier than the insert.
        Record record = new Record(path, type, info, System.currentTimeMillis());
        synchronized (queue) {
            queue.add(record);
        }
    }

    /**
     * Writes the queued records in one batch. With no current environment nothing is opened
     * and the records are dropped (logged).
     */
    private void flush() throws SQLException {
        // Same lock as getConnection, shutdownDB and closeDB, so the database cannot be switched
        // or shut down halfway through a batch.
        synchronized (DBRecordManager.class) {
            List<Record> batch;
            synchronized (queue) {
                // An empty queue returns before anything is opened.
                if (queue.isEmpty()) {
                    return;
                }
                // Copy and clear under the queue lock; records queued while this batch is being
                // written wait for the next run.
                batch = new ArrayList<Record>(queue);
                queue.clear();
            }
            // Dropped, not put back in the queue.
            if (FRContext.getCurrentEnv() == null) {
                FRLogger.getLogger().warn("No current environment: " + batch.size() + " execute records dropped.");
                return;
            }
            try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(INSERT)) {
                for (Record r : batch) {
                    ps.setString(1, r.path);
                    // A null type is stored as -1; a null info gives null parameters and SQL and a
                    // consume time of 0.
                    ps.setInt(2, r.type == null ? -1 : r.type.getTypeValue());
                    ps.setString(3, r.info == null ? null : r.info.getParamString());
                    ps.setLong(4, r.info == null ? 0L : r.info.getConsumeTime());
                    ps.setString(5, r.info == null ? null : r.info.getSql());
                    ps.setTimestamp(6, new Timestamp(r.time));
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
    }

    /**
     * A connection to the log database of the current environment, which opens (created with
     * its table when its files do not exist yet) when it is not open. A log database of an
     * earlier environment that is still open is closed first. The caller closes the connection.
     *
     * @return the connection
     * @throws SQLException when there is no current environment or the database cannot be opened
     */
    public static synchronized Connection getConnection() throws SQLException {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            throw new SQLException("No current environment: the log database is not opened.");
        }
        // With an environment path of /app/WEB-INF this gives
        // jdbc:h2:/app/WEB-INF/logdb/log;DB_CLOSE_DELAY=-1. H2 then keeps the database open after
        // the last connection closes, until SHUTDOWN.
        String url = "jdbc:h2:" + new File(new File(env.getPath(), FOLDER), NAME).getAbsolutePath()
                + ";DB_CLOSE_DELAY=-1";
        // The environment changed: the old log database is shut down before the new one is opened.
        if (openURL != null && !openURL.equals(url)) {
            closeDB();
        }
        Connection conn = FineDB.connect(url);
        // The table is created once per opening; openURL is set only after this succeeds, so a
        // failed create is tried again on the next call.
        if (openURL == null) {
            try (Statement st = conn.createStatement()) {
                st.execute(CREATE_TABLE);
            } catch (SQLException e) {
                // The caller never receives this connection, so it is closed here before
                // rethrowing.
                conn.close();
                throw e;
            }
            openURL = url;
        }
        return conn;
    }

    /**
     * Stops the record manager and closes the log database: the timer is cancelled, the
     * logger's record manager put back to its default, the queued records written, and the
     * database, if open, shut down. The next {@link #getInstance()} starts a new one.
     *
     * @throws SQLException when the records cannot be written or the database not shut down
     */
    public static synchronized void shutdownDB() throws SQLException {
        DBRecordManager manager = instance;
        // Cleared first so the next getInstance builds a new manager and timer.
        instance = null;
        if (DB_RECORD_MANAGER_TIMER != null) {
            // A run already under way waits on the class lock held here.
            DB_RECORD_MANAGER_TIMER.cancel();
            DB_RECORD_MANAGER_TIMER = null;
        }
        if (manager == null) {
            // With no manager, a database opened through getConnection alone is still shut down.
            closeDB();
            return;
        }
        // Reset only when the logger still holds this manager, so any other manager it holds is
        // left in place.
        if (FRLogger.getLogger().getRecordManager() == manager) {
            FRLogger.getLogger().setRecordManager(null);
        }
        try {
            manager.flush();
        } finally {
            // The database is shut down even when the write fails; those records are lost.
            closeDB();
        }
    }

    private static void closeDB() throws SQLException {
        if (openURL == null) {
            return;
        }
        String url = openURL;
        // Cleared before SHUTDOWN, so even if that fails the next getConnection reopens the
        // database and creates the table.
        openURL = null;
        // Connecting reaches the database still held open by DB_CLOSE_DELAY=-1; SHUTDOWN closes it
        // together with all its connections.
        try (Connection conn = FineDB.connect(url); Statement st = conn.createStatement()) {
            st.execute("SHUTDOWN");
        }
    }

    /** One queued record. */
    private static final class Record {
        private final String path;
        private final DeclareRecordType type;
        private final ExecuteInfo info;
        private final long time;

        private Record(String path, DeclareRecordType type, ExecuteInfo info, long time) {
            this.path = path;
            this.type = type;
            this.info = info;
            this.time = time;
        }
    }
}
