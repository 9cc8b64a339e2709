package com.fr.web.core;

import com.fr.data.TableDataSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A session of the server: what one request that named a weblet (a report template, a chart ...)
 * opened, kept under an id that the page's later requests carry (parameter "sessionID") until it
 * is closed or its time runs out ({@link SessionDealWith}).
 */
public abstract class SessionIDInfor {

    /**
     * Volatile because the registering thread sets the id and request threads read it.
     */
    private volatile String sessionID;
    private final String remoteAddress;
    private final Map<String, Object> parameterMap;
    /**
     * Starts at construction; registerSession sets it again.
     */
    private volatile long lastAccessTime = System.currentTimeMillis();

    /**
     * @param remoteAddress the address of the client that opened the session
     * @param parameterMap  the parameters of the request that opened it; copied
     */
    protected SessionIDInfor(String remoteAddress, Map<String, Object> parameterMap) {
        this.remoteAddress = remoteAddress;
        // The map is copied so that later changes to the caller's map do not reach the session. It
        // is synchronized because the page's requests may change it at once. A null map gives an
        // empty one.
        this.parameterMap = Collections.synchronizedMap(parameterMap == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(parameterMap));
    }

    /**
     * @return the id under which the session is kept, null before it is registered
     */
    public String getSessionID() {
        return sessionID;
    }

    /** Set by {@link SessionDealWith} when the session is registered. */
    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * @return the address of the client that opened the session
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * @return the session's parameters by name (those of the opening request and those applied later)
     */
    public Map<String, Object> getParameterMap() {
        // The live map is returned. Iterating it needs a synchronized block on the map itself.
        return parameterMap;
    }

    /**
     * Notes that the session was used now, so that its time starts again.
     */
    public void updateTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * @return when the session was last used, in milliseconds
     */
    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * @return the data sets of what the session shows, null when it shows no template
     */
    public TableDataSource getTableDataSource() {
        return null;
    }

    /**
     * @return the title of the page that shows the session
     */
    public abstract String getWebTitle();

    /**
     * Frees what the session holds; called when it is closed. The base forgets the parameters.
     */
    public void release() {
        // The map is cleared, not dropped, so a request still holding the session sees an empty
        // map.
        parameterMap.clear();
    }
}
