package com.fr.general;

/**
 * One record of the execute log: the parameters a template ran with, the time the run took
 * and the SQL it sent to its databases.
 */
public class ExecuteInfo {

    private final String paramString;
    private final long consumeTime;
    private final String sql;

    /**
     * A record of a run that the current thread has declared with
     * {@link FRLogManager#declareExecuteStart}; its time is the time passed since that start.
     *
     * @param paramString the parameters as text
     * @param sql         the SQL sent during the run
     */
    public ExecuteInfo(String paramString, String sql) {
        // The elapsed time is read now, so build the record before declareExecuteEnd. After the
        // end it is 0, or the time of an enclosing run.
        this(paramString, FRLogManager.getDeclareElapsedTime(), sql);
    }

    /**
     * A record with a known duration.
     *
     * @param paramString the parameters as text
     * @param consumeTime the duration in milliseconds
     * @param sql         the SQL sent during the run
     */
    public ExecuteInfo(String paramString, long consumeTime, String sql) {
        this.paramString = paramString;
        this.consumeTime = consumeTime;
        this.sql = sql;
    }

    public String getParamString() {
        return paramString;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public String getSql() {
        return sql;
    }

    /**
     * This is the text that the default record manager writes, e.g. "params: id=1, time: 35ms,
     * sql: select 1".
     */
    public String toString() {
        return "params: " + paramString + ", time: " + consumeTime + "ms, sql: " + sql;
    }
}
