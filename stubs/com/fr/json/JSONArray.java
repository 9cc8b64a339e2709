/*
 * Relocated copy of an outside library: hands on to org.json (org.json.JSONArray).
 * Only the members that the code calls; errors come out as com.fr.json.JSONException.
 */
package com.fr.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSON array (an ordered sequence of values) over org.json.JSONArray.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    /**
     * Parses a JSON array text; nested objects and arrays are of this package.
     */
    public JSONArray(String source) throws JSONException {
        this(new FRJSONTokener(source));
    }

    /**
     * The values of a collection.
     */
    public JSONArray(Collection<?> values) {
        super(values);
    }

    /**
     * The elements of a Java array (e.g. String[]) or of a collection, or the array that a
     * string holds.
     */
    public JSONArray(Object array) throws JSONException {
        super(elements(array));
    }

    JSONArray(org.json.JSONTokener x) throws JSONException {
        super(parse(x));
    }

    private static Collection<?> elements(Object array) {
        // A string is parsed as JSON array text here. The org.json constructor does not parse a
        // string and throws for it.
        if (array instanceof String) {
            return parse(new FRJSONTokener((String) array));
        }
        if (array instanceof Collection) {
            return (Collection<?>) array;
        }
        if (array == null || !array.getClass().isArray()) {
            throw new JSONException("JSONArray initial value should be a string or collection or array.");
        }
        int n = Array.getLength(array);
        List<Object> list = new ArrayList<Object>(n);
        for (int i = 0; i < n; i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    private static Collection<Object> parse(org.json.JSONTokener x) {
        try {
            org.json.JSONArray plain = new org.json.JSONArray(x);
            List<Object> list = new ArrayList<Object>(plain.length());
            for (int i = 0; i < plain.length(); i++) {
                list.add(plain.opt(i));
            }
            return list;
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * Appends a value.
     */
    @Override
    public JSONArray put(Object value) {
        super.put(value);
        return this;
    }

    @Override
    public JSONArray put(int value) {
        super.put(value);
        return this;
    }

    @Override
    public JSONArray put(double value) throws JSONException {
        try {
            super.put(value);
            return this;
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    @Override
    public JSONArray put(boolean value) {
        super.put(value);
        return this;
    }

    /**
     * Sets the value at an index, padding with nulls as needed.
     */
    @Override
    public JSONArray put(int index, Object value) throws JSONException {
        try {
            super.put(index, value);
            return this;
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * The value at an index; throws JSONException when it is out of range.
     */
    @Override
    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * The object at an index; throws JSONException when it is not an object.
     */
    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        Object o = get(index);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        // Unlike org.json, which returns the plain object as is, this copies it into this
        // package's class and stores the copy back at the index.
        if (o instanceof org.json.JSONObject) {
            JSONObject copy = new JSONObject(((org.json.JSONObject) o).toMap());
            super.put(index, copy);
            return copy;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }
}
