/*
 * Relocated copy of an outside library: hands on to org.json (org.json.JSONObject).
 * Only the members that the code calls; errors come out as com.fr.json.JSONException.
 */
package com.fr.json;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object (an unordered map of names to values) over org.json.JSONObject.
 */
public class JSONObject extends org.json.JSONObject {

    /** The JSON null value. */
    public static final Object NULL = org.json.JSONObject.NULL;

    public JSONObject() {
        super();
    }

    /**
     * Parses a JSON object text; nested objects and arrays are of this package.
     */
    public JSONObject(String source) throws JSONException {
        this(new FRJSONTokener(source));
    }

    /**
     * Copies the entries of a map.
     */
    public JSONObject(Map<?, ?> map) {
        super(map);
    }

    JSONObject(org.json.JSONTokener x) throws JSONException {
        super(parse(x));
    }

    private static Map<String, Object> parse(org.json.JSONTokener x) {
        // read through a plain object first, then keep its values as parsed by the tokener
        try {
            org.json.JSONObject plain = new org.json.JSONObject(x);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (String key : plain.keySet()) {
                m.put(key, plain.opt(key));
            }
            return m;
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * Runs a put of the library and gives this object back, its error as JSONException.
     */
    private JSONObject chain(Runnable put) throws JSONException {
        try {
            put.run();
            return this;
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    @Override
    public JSONObject put(String key, boolean value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, double value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, float value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, int value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, long value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, Collection<?> value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    @Override
    public JSONObject put(String key, Map<?, ?> value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    /**
     * Puts a value under a key; a null value removes the key.
     */
    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        return chain(() -> super.put(key, value));
    }

    /**
     * The value under a key; throws JSONException when the key is absent.
     */
    @Override
    public Object get(String key) throws JSONException {
        try {
            return super.get(key);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * The compact JSON text of this object.
     */
    public String toJSONString() {
        return toString();
    }

    /**
     * The JSON text of a value, as it would appear inside an object.
     */
    public static String valueToString(Object value) throws JSONException {
        try {
            return org.json.JSONObject.valueToString(value);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }
}
