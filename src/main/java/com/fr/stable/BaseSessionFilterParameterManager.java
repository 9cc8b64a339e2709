package com.fr.stable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of request parameters that a session of a report does not keep among its own
 * parameters (control parameters of the server such as the operation or the session itself).
 * Modules add theirs when they start.
 */
public class BaseSessionFilterParameterManager {

    /**
     * The set is synchronized because modules add names while they start. The names are kept
     * trimmed and in lower case, so a lookup must normalise the same way.
     */
    private static final Set<String> FILTER_PARAMETERS = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BaseSessionFilterParameterManager() {
    }

    /**
     * Adds parameter names to filter; null and blank names are ignored. Names are compared
     * without regard to case.
     */
    public static void putFilterParameters(String[] names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (StringUtils.isNotBlank(name)) {
                // Names are stored trimmed and in lower case, to match the lookup in
                // isFilterParameter.
                FILTER_PARAMETERS.add(name.trim().toLowerCase());
            }
        }
    }

    /**
     * Whether a request parameter is left out of a session's own parameters.
     *
     * @param name the parameter's name
     * @return true when a module added the name (case ignored)
     */
    public static boolean isFilterParameter(String name) {
        return name != null && FILTER_PARAMETERS.contains(name.trim().toLowerCase());
    }
}
