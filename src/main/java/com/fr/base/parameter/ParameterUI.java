package com.fr.base.parameter;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * The parameter panel of a template: the form in which the page asks for the parameters before
 * the report is calculated.
 */
public interface ParameterUI {

    /**
     * The panel's configuration for the page: the given settings (position, title, background
     * ...) with the panel's form added.
     *
     * @param repo   the request's page data
     * @param config the panel's settings
     * @return the configuration
     * @throws JSONException when the JSON cannot be built
     */
    JSONObject executedFormJS(Repository repo, JSONObject config) throws JSONException;
}
