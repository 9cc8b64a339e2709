package com.fr.general;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for the current thread, what it is executing: the template, its parameters, the start
 * time and the SQL sent so far. The execute log and the error messages read it. Declarations
 * nest: an end gives back the one declared before.
 */
public final class FRLogManager {

    /**
     * Each thread has its own stack, created empty on first use. Pooled threads keep theirs
     * between requests, so every start must be matched by an end, e.g. in a finally block, or a
     * stale run stays on the thread.
     */
    private static final ThreadLocal<Deque<Declaration>> DECLARED = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Object> SESSION = new ThreadLocal<Object>();

    private FRLogManager() {
    }

    /**
     * Remembers the session that the current thread works for.
     *
     * @param session the session information
     */
    public static void setSession(Object session) {
        SESSION.set(session);
    }

    /**
     * Declares that the current thread starts calculating a template.
     *
     * @param path        the template's path
     * @param paramString its parameters as text
     * @param type        the kind of run
     */
    public static void declareExecuteStart(String path, String paramString, DeclareRecordType type) {
        DECLARED.get().push(new Declaration(path, paramString));
    }

    /**
     * Ends the run declared last by the current thread.
     */
    public static void declareExecuteEnd() {
        end();
    }

    /**
     * Declares that the current thread starts writing a sheet out for the web.
     *
     * @param path   the template's path
     * @param params the parameters of the run
     * @param type   the kind of write
     */
    public static void declareWebWriteStart(String path, Map params, DeclareRecordType type) {
        DECLARED.get().push(new Declaration(path, FRLogger.createParamString(params)));
    }

    /**
     * Ends the write declared last by the current thread.
     */
    public static void declareWebWriteEnd() {
        end();
    }

    private static void end() {
        Deque<Declaration> stack = DECLARED.get();
        // An end without a start does nothing; pop on an empty deque would throw
        // NoSuchElementException.
        if (!stack.isEmpty()) {
            stack.pop();
        }
        // The session is dropped only when the outermost run ends. Nested runs keep it, and a
        // pooled thread carries none into its next request.
        if (stack.isEmpty()) {
            SESSION.remove();
        }
    }

    /**
     * Adds a statement to the SQL of the run that the current thread declared.
     * Nothing is kept when no run is declared.
     *
     * @param sql the statement sent to a database
     */
    public static void declareSQL(String sql) {
        // Only the innermost run gets the statement; enclosing runs do not.
        Declaration d = DECLARED.get().peek();
        if (d != null && sql != null) {
            d.sqls.add(sql);
        }
    }

    /**
     * The SQL sent during the current thread's declared run, one statement a line; empty when
     * none was sent or no run is declared.
     *
     * @return the statements
     */
    public static String getDeclareSQLContent() {
        Declaration d = DECLARED.get().peek();
        if (d == null) {
            return "";
        }
        return String.join("\n", d.sqls);
    }

    /**
     * Milliseconds since the current thread declared its run, 0 when none is declared.
     *
     * @return the elapsed time
     */
    public static long getDeclareElapsedTime() {
        Declaration d = DECLARED.get().peek();
        return d == null ? 0 : System.currentTimeMillis() - d.startTime;
    }

    /**
     * The path of the template that the current thread declared, or null.
     *
     * @return the template path
     */
    public static String getDeclarePath() {
        Declaration d = DECLARED.get().peek();
        return d == null ? null : d.path;
    }

    /**
     * Wraps a failure of the declared run into an unchecked exception whose message names the
     * template and its parameters, so that the log tells which run failed.
     *
     * @param e the failure
     * @return the exception to throw
     */
    public static RuntimeException createLogPackedException(Exception e) {
        Declaration d = DECLARED.get().peek();
        StringBuilder sb = new StringBuilder();
        if (d != null) {
            sb.append(d.path);
            // With parameters the message reads "a.cpt [id=1]: msg", without them "a.cpt: msg".
            if (d.paramString != null && d.paramString.length() > 0) {
                sb.append(" [").append(d.paramString).append(']');
            }
            sb.append(": ");
        }
        // A null exception or message appends "null".
        sb.append(e == null ? null : e.getMessage());
        return new RuntimeException(sb.toString(), e);
    }

    private static final class Declaration {
        final String path;
        final String paramString;
        /**
         * The start time is taken when the declaration is made, that is, at the start call.
         */
        final long startTime = System.currentTimeMillis();
        /**
         * Only the owning thread touches this list, so a plain ArrayList is enough.
         */
        final List<String> sqls = new ArrayList<String>();

        Declaration(String path, String paramString) {
            this.path = path;
            this.paramString = paramString;
        }
    }
}
