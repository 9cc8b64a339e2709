package com.fr.base.chart;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart objects (painters, hyperlink pop-ups) a web page may ask for again, kept per
 * session under the id the page was given.
 */
public class ChartWebSource {

    private static final Map<String, Map<String, Object>> SOURCES = new ConcurrentHashMap<String, Map<String, Object>>();

    private ChartWebSource() {
    }

    /**
     * Keeps a chart object for a session under an id; an object kept earlier under the same id
     * is replaced.
     *
     * @param sessionID the session
     * @param id        the id the page was given
     * @param source    the chart object
     */
    public static void putChartSource(String sessionID, String id, Object source) {
        // ConcurrentHashMap rejects null keys, so a null session or id is silently ignored.
        if (sessionID == null || id == null) {
            return;
        }
        Map<String, Object> map = SOURCES.get(sessionID);
        if (map == null) {
            map = new HashMap<String, Object>();
            // Two threads may both find no map for a new session; putIfAbsent makes them share the
            // first one stored, and the loser's map is dropped.
            Map<String, Object> old = ((ConcurrentHashMap<String, Map<String, Object>>) SOURCES).putIfAbsent(sessionID, map);
            if (old != null) {
                map = old;
            }
        }
        // The per-session maps are plain HashMaps, so every read and write locks the map.
        synchronized (map) {
            map.put(id, source);
        }
    }

    /**
     * The chart object kept for a session under an id.
     *
     * @param sessionID the session
     * @param id        the id
     * @return the object, or null when none is kept
     */
    public static Object getChartSource(String sessionID, String id) {
        // A null session gives null here, since ConcurrentHashMap.get would throw on a null key.
        Map<String, Object> map = sessionID == null ? null : SOURCES.get(sessionID);
        if (map == null) {
            return null;
        }
        synchronized (map) {
            return map.get(id);
        }
    }

    /**
     * Drops everything kept for a session, when the session ends.
     *
     * @param sessionID the session
     */
    public static void removeSession(String sessionID) {
        if (sessionID != null) {
            SOURCES.remove(sessionID);
        }
    }
}
