package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Shape;
import java.io.Serializable;

/**
 * A chart part that is not a plain rectangle (an axis with its labels, an alert line...): it
 * gives the shape it covers, and its JSON starts with that shape's bounds and its kind.
 */
public abstract class SpecialGlyph implements Glyph, Cloneable, Serializable {

    /**
     * @return the area the glyph covers
     */
    public abstract Shape getShape();

    /**
     * The glyph for the web page: its class name under "type" and the bounds of its shape.
     *
     * @param repo the request
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        // The simple class name is the "type", so renaming a subclass changes the JSON.
        jo.put("type", getClass().getSimpleName());
        Shape shape = getShape();
        // A null shape leaves "bounds" out of the object.
        if (shape != null) {
            jo.put("bounds", RectangleGlyph.bounds2JSON(shape.getBounds2D()));
        }
        return jo;
    }

    /**
     * The settings that differ from the defaults, for the option config; the base has none of
     * its own.
     *
     * @return an object the subclasses fill
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        return new JSONObject();
    }

    /**
     * Any two instances of the same class are equal, whatever their state. Subclasses with state
     * of their own must override this and hashCode together.
     */
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    /**
     * Shallow copy: fields holding objects are shared with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
