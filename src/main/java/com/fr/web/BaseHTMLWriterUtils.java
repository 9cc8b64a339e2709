package com.fr.web;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * Helpers for the page's HTML and JSON.
 */
public final class BaseHTMLWriterUtils {

    private BaseHTMLWriterUtils() {
    }

    /**
     * A background as the page takes it (see {@link Background#toJSONObject()}).
     *
     * @param background the background, may be null
     * @param repo       the request's page data
     * @return the JSON, null when there is no background
     * @throws JSONException when the JSON cannot be built
     */
    public static JSONObject jsonBackground(Background background, Repository repo) throws JSONException {
        // repo is not read, so the JSON depends on the background alone and is the same in every
        // request.
        return background == null ? null : background.toJSONObject();
    }
}
