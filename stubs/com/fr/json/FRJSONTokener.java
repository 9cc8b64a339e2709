/*
 * Relocated copy of an outside library: hands on to org.json (org.json.JSONTokener).
 */
package com.fr.json;

/**
 * A tokener that builds the objects and arrays of this package for every nested value,
 * so that a parsed tree holds com.fr.json.JSONObject and com.fr.json.JSONArray all the way down.
 */
class FRJSONTokener extends org.json.JSONTokener {

    FRJSONTokener(String source) {
        super(source);
    }

    @Override
    public Object nextValue() throws org.json.JSONException {
        char c = this.nextClean();
        this.back();
        // Unlike org.json, which builds its own JSONObject and JSONArray here.
        if (c == '{') {
            return new JSONObject(this);
        }
        if (c == '[') {
            return new JSONArray(this);
        }
        return super.nextValue();
    }
}
