package com.fr.general;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's logger, written over java.util.logging (logger name "com.fr"). It also holds
 * the {@link RecordManager} that the execute log goes to.
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");
    /**
     * volatile so a manager set by one thread is seen by every thread that logs. It is never null,
     * because the setter puts the default in place of null.
     */
    private volatile RecordManager recordManager = new LoggingRecordManager();

    protected FRLogger() {
    }

    /**
     * The server's logger.
     *
     * @return the one instance
     */
    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void error(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void log(Level level, String message) {
        logger.log(level, message);
    }

    public void log(Level level, String message, Throwable e) {
        logger.log(level, message, e);
    }

    /**
     * Logs an error of the server side, naming the template that the current thread executes
     * (see {@link FRLogManager}) when there is one.
     *
     * @param message the message
     * @param e       the cause, may be null
     */
    public void errorWithServerLevel(String message, Throwable e) {
        String path = FRLogManager.getDeclarePath();
        // With a declared run the line reads "[a.cpt] message". A null e logs no stack trace.
        logger.log(Level.SEVERE, path == null ? message : "[" + path + "] " + message, e);
    }

    /**
     * Where the execute log goes.
     *
     * @return the record manager in use
     */
    public RecordManager getRecordManager() {
        return recordManager;
    }

    /**
     * Puts a record manager in place; null puts back the one that writes records to this log.
     *
     * @param recordManager the record manager
     */
    public void setRecordManager(RecordManager recordManager) {
        this.recordManager = recordManager == null ? new LoggingRecordManager() : recordManager;
    }

    /**
     * The parameters of a run as one line of text, "name=value" pairs separated by ", ";
     * arrays show their elements. Empty for a null or empty map.
     *
     * @param params the parameters
     * @return the text
     */
    public static String createParamString(Map params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The pairs follow the map's iteration order, e.g. "a=1, b=[x, y]".
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append(", ");
            }
            Object value = entry.getValue();
            sb.append(entry.getKey()).append('=');
            // deepToString also shows nested arrays; a primitive array such as int[] is not an
            // Object[] and goes to the else branch.
            if (value instanceof Object[]) {
                sb.append(Arrays.deepToString((Object[]) value));
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    /**
     * The record manager used until another is set: writes each record as an info line.
     */
    private final class LoggingRecordManager implements RecordManager {
        public void recordExecuteInfo(String path, DeclareRecordType type, ExecuteInfo info) {
            info("execute " + type + " " + path + ": " + info);
        }
    }
}
