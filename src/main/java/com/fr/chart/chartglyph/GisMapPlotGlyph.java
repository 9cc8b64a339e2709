package com.fr.chart.chartglyph;

import com.fr.chart.chartdata.GisMapChartData;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A GIS map chart: values at addresses that the page puts on a web map (Baidu's or Google's,
 * fetched by the browser). The server draws no map; it gives the page the addresses, their
 * names and their values.
 */
public class GisMapPlotGlyph extends PlotGlyph {

    /**
     * Transient, so a deserialized plot has no data. toJSONObject then writes an empty gisData and
     * no isAddress or isLngFirst.
     */
    private transient GisMapChartData chartData;
    private boolean useGoogle = false;

    public GisMapPlotGlyph() {
    }

    public void setChartData(GisMapChartData chartData) {
        this.chartData = chartData;
    }

    public void setUseGoogle(boolean useGoogle) {
        this.useGoogle = useGoogle;
    }

    /**
     * Nothing to place: the map and its markers are drawn by the page.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        // Clears any draw impl, so no point draws anything on the server.
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int c = 0; c < ds.getDataPointCount(); c++) {
                ds.getDataPoint(c).setDrawImpl(null);
            }
        }
    }

    /**
     * The plot's JSON with "mapService" (baidu or google), "isAddress", "isLngFirst" and
     * "gisData": per address its address, name and the values of its series.
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        // Baidu unless useGoogle is set.
        jo.put("mapService", useGoogle ? "google" : "baidu");
        JSONArray places = new JSONArray();
        if (chartData != null) {
            jo.put("isAddress", chartData.isAddress());
            jo.put("isLngFirst", chartData.isLngFirst());
            for (int c = 0; c < chartData.getCategoryLabelCount(); c++) {
                JSONObject place = new JSONObject();
                // String.valueOf writes a null address as "null".
                place.put("address", String.valueOf(chartData.getAddress(c)));
                place.put("name", chartData.getCategoryPresentLabel(c));
                JSONArray values = new JSONArray();
                for (int s = 0; s < getSeriesSize(); s++) {
                    DataSeries ds = getSeries(s);
                    // Only series with a non-null point at this place are listed, so a place can
                    // have an empty values array.
                    if (c < ds.getDataPointCount() && !ds.getDataPoint(c).isValueIsNull()) {
                        JSONObject v = new JSONObject();
                        v.put("title", ds.getSeriesName());
                        v.put("value", ds.getDataPoint(c).getValue());
                        values.put(v);
                    }
                }
                place.put("values", values);
                places.put(place);
            }
        }
        jo.put("gisData", places);
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof GisMapPlotGlyph && super.equals(obj) && ((GisMapPlotGlyph) obj).useGoogle == useGoogle;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
