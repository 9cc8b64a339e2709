package com.fr.privilege.filter;

import java.util.Timer;

/**
 * The refreshing of privilege filters from the platform's user store. The timer runs only while
 * a filter source is configured; PrivilegeManager configures none here, so it stays null. The
 * engine module cancels it when it stops.
 */
public final class PrivilegeFilterManager {

    /** Refreshes the filters; null while no filter source is configured. */
    public static Timer PRIVILEGE_FILTER_TIMER = null;

    /**
     * Never instantiated; only the static timer field is used.
     */
    private PrivilegeFilterManager() {
    }
}
