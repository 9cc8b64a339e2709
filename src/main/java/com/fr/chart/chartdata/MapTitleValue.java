/*
 * Holds one titled map value, either numeric with a percentage or as text, and renders it in one
 * of two JSON shapes. toJSONObject writes title, value and percentValue, while
 * toStringValueJSONObject writes title and the trimmed text under the key value.
 */
package com.fr.chart.chartdata;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * JSON 中的值对象
 */
public class MapTitleValue implements BaseMapTitleValue {

    private String title;
    private String stringValue;
    private double value;
    private double percentValue;

    public MapTitleValue() {
    }

    /**
     * The numeric constructor leaves stringValue null and percentValue 0 until they are set.
     */
    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public MapTitleValue(String title, String value) {
        this.title = title;
        this.stringValue = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setPercentValue(double value) {
        this.percentValue = value;
    }

    public double getPercentValue() {
        return this.percentValue;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("title", this.title);
        obj.put("value", this.value);
        obj.put("percentValue", this.percentValue);
        return obj;
    }

    public JSONObject toStringValueJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("title", this.title);
        // The text is trimmed, so "  12 " is written as "12"; stringValue must be non-null here,
        // or the trim call throws NullPointerException.
        obj.put("value",this.stringValue.trim());
        return obj;
    }

}
