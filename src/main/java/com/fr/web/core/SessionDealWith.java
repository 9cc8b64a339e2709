package com.fr.web.core;

import com.fr.base.chart.ChartWebSource;
import com.fr.general.FRLogger;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.web.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions by id. A request that names a weblet opens a session
 * ({@link #generateSessionID}); the page's later requests find it by the id they carry. A session
 * not used for {@link #SESSION_TIMEOUT} milliseconds is closed by {@link #SESSION_DEAL_WITH_TIMER}.
 */
public final class SessionDealWith {

    /** Milliseconds after its last use that a session is closed. */
    public static final long SESSION_TIMEOUT = 20L * 60L * 1000L;

    /** Milliseconds between two sweeps for timed-out sessions. */
    static final long SWEEP_PERIOD = 60L * 1000L;

    /**
     * Closes the timed-out sessions; started with the first session, null before. The engine
     * module cancels it when it stops.
     */
    public static Timer SESSION_DEAL_WITH_TIMER = null;

    /**
     * A concurrent map, because request threads and the sweeping timer read and change it at the
     * same time.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    /**
     * Ids come from SecureRandom so that one id does not follow from another.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionDealWith() {
    }

    /**
     * Opens a session on a weblet for a request: the weblet makes it from the request's
     * parameters and it is kept under a new id. When the weblet cannot be opened the answer is
     * the error status 404 (a template that is not there) or 500, and no session is kept.
     *
     * @param req    the request
     * @param res    the response, for the error status
     * @param weblet the weblet the request names
     * @return the new session's id, or null when none was opened
     * @throws IOException when the error status cannot be sent
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws IOException {
        SessionIDInfor session;
        try {
            session = weblet.createSessionIDInfor(req, parameters(req));
        } catch (FileNotFoundException e) {
            sendError(res, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return null;
        } catch (Exception e) {
            FRLogger.getLogger().error("No session opened: " + e.getMessage(), e);
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return null;
        }
        // A weblet that makes no session counts as nothing to show: 404.
        if (session == null) {
            sendError(res, HttpServletResponse.SC_NOT_FOUND, "Nothing to show");
            return null;
        }
        return registerSession(session);
    }

    /**
     * Keeps a session under a new id and starts the sweeping timer if it is not running.
     *
     * @param session the session
     * @return its id
     */
    public static String registerSession(SessionIDInfor session) {
        String id;
        do {
            // Masking the sign bit keeps the id non-negative, so it never holds a '-'. For
            // example, -5 & Long.MAX_VALUE = 9223372036854775803.
            id = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
        } while (SESSIONS.putIfAbsent(id, session) != null);
        // getSessionID stays null until this point, although the session is already in the map.
        session.setSessionID(id);
        // The timeout counts from registration, not construction, so the time spent reading the
        // template does not shorten it.
        session.updateTime();
        startTimer();
        return id;
    }

    /**
     * @param sessionID the id
     * @return whether a session is open under the id
     */
    public static boolean hasSessionID(String sessionID) {
        // A ConcurrentHashMap throws NullPointerException on a null key, hence the null check
        // first.
        return sessionID != null && SESSIONS.containsKey(sessionID);
    }

    /**
     * The session open under an id; its time starts again.
     *
     * @param sessionID the id
     * @return the session, null when none is open under the id
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor session = SESSIONS.get(sessionID);
        if (session != null) {
            // Every lookup restarts the session's timeout; hasSessionID does not.
            session.updateTime();
        }
        return session;
    }

    /**
     * Closes the session open under an id and frees what it holds.
     *
     * @param sessionID the id
     */
    public static void closeSession(String sessionID) {
        // The null check avoids remove(null), which a ConcurrentHashMap rejects with
        // NullPointerException.
        SessionIDInfor session = sessionID == null ? null : SESSIONS.remove(sessionID);
        if (session != null) {
            session.release();
        }
        // the chart objects the session's pages may ask for again go with it
        ChartWebSource.removeSession(sessionID);
    }

    /**
     * Closes the sessions not used since the given time.
     *
     * @param before the time, in milliseconds
     */
    static void closeSessionsUnusedSince(long before) {
        // Ids are collected first and closed after, so the map is not changed while it is being
        // walked.
        List<String> old = new ArrayList<String>();
        for (Map.Entry<String, SessionIDInfor> entry : SESSIONS.entrySet()) {
            // The test is strict: a session last used exactly at `before` stays open.
            if (entry.getValue().getLastAccessTime() < before) {
                old.add(entry.getKey());
            }
        }
        for (String id : old) {
            closeSession(id);
        }
    }

    /**
     * Synchronized so that two sessions registered at once start only one timer.
     */
    private static synchronized void startTimer() {
        if (SESSION_DEAL_WITH_TIMER != null) {
            return;
        }
        // A daemon thread, so the timer does not keep the JVM running.
        Timer timer = new Timer("SessionDealWith", true);
        timer.schedule(new TimerTask() {
            public void run() {
                // An exception escaping a TimerTask cancels its Timer for good. Catching it keeps
                // later sweeps running.
                try {
                    // With a 20-minute timeout and 60-second sweeps, a session closes between 20
                    // and 21 minutes after its last use.
                    closeSessionsUnusedSince(System.currentTimeMillis() - SESSION_TIMEOUT);
                } catch (RuntimeException e) {
                    FRLogger.getLogger().error("Sessions not swept: " + e.getMessage(), e);
                }
            }
        }, SWEEP_PERIOD, SWEEP_PERIOD);
        // The timer is published only after it is scheduled, so a non-null timer is always one
        // that runs.
        SESSION_DEAL_WITH_TIMER = timer;
    }

    /**
     * The request's parameters by name, but for the server's control parameters that modules
     * filter (BaseSessionFilterParameterManager); a parameter given several times keeps its first value.
     */
    private static Map<String, Object> parameters(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (BaseSessionFilterParameterManager.isFilterParameter(name)) {
                continue;
            }
            // getParameter gives the first value of a parameter that is given several times.
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    private static void sendError(HttpServletResponse res, int status, String message) throws IOException {
        // sendError on a committed response throws IllegalStateException, so a committed response
        // is left alone.
        if (!res.isCommitted()) {
            res.sendError(status, message);
        }
    }
}
