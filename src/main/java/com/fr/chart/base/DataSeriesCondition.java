package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * One attribute a series or data point takes when a chart condition holds (a fill, a colour, a
 * line style, a label content ...). Each kind names itself by its condition type, saves itself as
 * XML and describes itself to the web page.
 */
public abstract class DataSeriesCondition implements XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kind of attribute, the name the page and the condition lists look it up by.
     *
     * @return the kind
     */
    public abstract String getConditionType();

    /**
     * The attribute for the web page.
     *
     * @param repository the request being answered
     * @return the JSON
     * @throws JSONException if the JSON cannot be built
     */
    public abstract JSONObject toJSONObject(Repository repository) throws JSONException;

    /**
     * Public so every kind can be copied through this type. It is a shallow copy, so a kind that
     * holds mutable attributes must copy them in its own clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
