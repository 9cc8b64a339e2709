package com.fr.general;

/**
 * The server's settings of the execute log: for which kinds of view the runs of templates are
 * recorded. One instance for the server, changed by the configuration.
 */
public class LogConfig {

    /**
     * All three settings start false, so nothing is recorded until the configuration turns them
     * on.
     */
    private static final LogConfig INSTANCE = new LogConfig();

    /**
     * volatile, so a setting changed by the configuration is seen by request threads without
     * locking.
     */
    private volatile boolean recordExe4page = false;
    private volatile boolean recordExe4view = false;
    private volatile boolean recordExe4Chart = false;

    /**
     * The server's log settings.
     *
     * @return the one instance
     */
    public static LogConfig getLogConfig() {
        return INSTANCE;
    }

    /** Whether runs of the paged view are recorded. */
    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    /** Whether runs of the data-analysis view are recorded. */
    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    /** Whether runs of chart books are recorded. */
    public boolean isRecordExe4Chart() {
        return recordExe4Chart;
    }

    public void setRecordExe4Chart(boolean recordExe4Chart) {
        this.recordExe4Chart = recordExe4Chart;
    }
}
