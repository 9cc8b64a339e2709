package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The background of a cell, a report or a chart part (a colour, an image, a pattern...):
 * it paints itself into a shape and describes itself for the web page.
 */
public abstract class Background implements FCloneable, Serializable {

    /**
     * Paints the background into a shape.
     *
     * @param g     the graphics to paint on
     * @param shape the area to fill
     */
    public abstract void paint(Graphics g, Shape shape);

    /**
     * The kind of background, the simple name of its class ("ColorBackground").
     *
     * @return the kind
     */
    public String getBackgroundType() {
        // The web page receives this name, so renaming a subclass changes the "type" it gets.
        return getClass().getSimpleName();
    }

    /**
     * The background for a web page; the base gives its kind under "type", subclasses add
     * their own settings.
     *
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // Overrides that start from super.toJSONObject() keep the "type" key.
        jo.put("type", getBackgroundType());
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly; a subclass holding mutable state shares it with
        // its clone unless it overrides this.
        return super.clone();
    }
}
