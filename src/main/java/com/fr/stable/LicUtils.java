package com.fr.stable;

import com.fr.json.JSONObject;

/**
 * Stands in for the licence service's reading of the licence file. No licence is granted
 * here: there is no licence content, so nothing is read from one.
 */
public final class LicUtils {

    /**
     * Only static methods: the private constructor keeps it from being instantiated.
     */
    private LicUtils() {
    }

    /**
     * The licence's fields (project, company, machine address) as JSON; null since there is
     * no licence here.
     *
     * @return null
     */
    public static JSONObject getJsonFromLic() {
        return null;
    }
}
