package com.fr.write.web.excel;

import com.fr.web.core.service.ESProgressPercent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the progress of the submits running on the server, by report session, so that the page
 * can ask how far its submit is while it runs.
 */
public final class ExcelSubmitManager {

    /**
     * Concurrent, because the submit adds and removes entries while page requests read them. There
     * is one entry per session: a second start for the same session replaces the first.
     */
    private static final Map<String, ESProgressPercent> RUNNING = new ConcurrentHashMap<String, ESProgressPercent>();

    private ExcelSubmitManager() {
    }

    /**
     * A submit of the session starts.
     *
     * @return the progress that the submit fills in
     */
    public static ESProgressPercent start(String sessionID) {
        ESProgressPercent progress = new ESProgressPercent();
        RUNNING.put(sessionID, progress);
        return progress;
    }

    /**
     * @return the progress of the session's running submit, null when none runs
     */
    public static ESProgressPercent getProgress(String sessionID) {
        // ConcurrentHashMap does not take null keys, hence the null check before get.
        return sessionID == null ? null : RUNNING.get(sessionID);
    }

    /**
     * The submit of the session has ended.
     */
    public static void finish(String sessionID) {
        RUNNING.remove(sessionID);
    }

    /**
     * Stops with the module: the progress of the running submits is no longer kept.
     */
    public static void stop() {
        RUNNING.clear();
    }
}
