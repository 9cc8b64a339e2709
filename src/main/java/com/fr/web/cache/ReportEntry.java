package com.fr.web.cache;

import com.fr.report.stable.fun.Actor;

import java.util.HashMap;
import java.util.Map;

/**
 * The cached results of one template calculated by one actor, one cache per set of parameters.
 */
public class ReportEntry {

    /**
     * Entries are only ever added, so every entry stays for the life of the class.
     */
    private static final Map<String, ReportEntry> ENTRIES = new HashMap<String, ReportEntry>();

    private final String reportName;
    private final Actor actor;
    private final Map<Map<String, Object>, ReportCache> caches = new HashMap<Map<String, Object>, ReportCache>();

    /**
     * @param reportName the template's path, under which its runs are logged
     * @param actor      the actor that calculates the template
     */
    public ReportEntry(String reportName, Actor actor) {
        this.reportName = reportName;
        this.actor = actor;
    }

    /**
     * The server's entry of a template and an actor's kind, made on first use.
     *
     * @param reportName the template's path
     * @param actor      the actor that calculates the template
     * @return the entry
     */
    public static ReportEntry getEntry(String reportName, Actor actor) {
        // The key joins the actor's class name and the path, as in "PageActor:a.cpt". Actors of
        // one class therefore share an entry, which keeps the actor it was first made with.
        String key = actor.getClass().getName() + ':' + reportName;
        synchronized (ENTRIES) {
            ReportEntry entry = ENTRIES.get(key);
            if (entry == null) {
                entry = new ReportEntry(reportName, actor);
                ENTRIES.put(key, entry);
            }
            return entry;
        }
    }

    /**
     * The cache of a set of parameters.
     *
     * @param env       the parameters
     * @param validTime milliseconds a result may be served again; 0 or less serves none again
     * @param cacheFlag true shares the cache with later calls for equal parameters; false gives
     *                  a cache of its own
     * @return the cache
     */
    public synchronized ReportCache getReportCache(Map env, long validTime, boolean cacheFlag) {
        // The parameters are copied so that later changes to env cannot alter a key already in the
        // map. Null counts as no parameters. Maps with equal names and values find the same cache.
        Map<String, Object> key = env == null ? new HashMap<String, Object>() : new HashMap<String, Object>(env);
        if (!cacheFlag) {
            // This cache is not kept, so no later call gets it.
            return new ReportCache(reportName, key, actor, validTime);
        }
        ReportCache cache = caches.get(key);
        if (cache == null) {
            cache = new ReportCache(reportName, key, actor, validTime);
            caches.put(key, cache);
        } else {
            // The latest caller's valid time applies to the shared cache. A time the template has
            // noted still overrides it.
            cache.setValidTime(validTime);
        }
        return cache;
    }
}
