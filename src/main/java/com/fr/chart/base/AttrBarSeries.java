/*
 * Holds two bar-layout ratios for a series. They pass unchanged between XML attributes, JSON keys
 * of the same names, and equality checks.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute of bars: the gap between categories (as a share of a bar's width) and
 * how far the bars of one category overlap (negative: a gap between them; 1: fully overlapped).
 */
public class AttrBarSeries extends DataSeriesCondition {

    private static final long serialVersionUID = 1L;

    /**
     * Default 1.0: the gap between categories equals one bar's width.
     */
    private double categoryIntervalPercent = 1.0;
    /**
     * Default -0.15: by the sign rule above, a negative value means the bars of one category are
     * separated by a gap rather than overlapped.
     */
    private double seriesOverlapPercent = -0.15;

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    public String getConditionType() {
        return "AttrBarSeries";
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("categoryIntervalPercent", categoryIntervalPercent);
        jo.put("seriesOverlapPercent", seriesOverlapPercent);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "AttrBarSeries".equals(reader.getTagName())) {
            categoryIntervalPercent = reader.getAttrAsDouble("categoryIntervalPercent", 1.0);
            // Absent attributes fall back to the same values the fields start with, so reading an
            // element without them gives the same settings as a new object.
            seriesOverlapPercent = reader.getAttrAsDouble("seriesOverlapPercent", -0.15);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AttrBarSeries").attr("categoryIntervalPercent", categoryIntervalPercent)
                .attr("seriesOverlapPercent", seriesOverlapPercent).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrBarSeries && ((AttrBarSeries) o).categoryIntervalPercent == categoryIntervalPercent
                && ((AttrBarSeries) o).seriesOverlapPercent == seriesOverlapPercent;
    }

    public int hashCode() {
        // Combines the hashes of both doubles, the same two fields equals compares, with the first
        // weighted by 31.
        return Double.valueOf(categoryIntervalPercent).hashCode() * 31 + Double.valueOf(seriesOverlapPercent).hashCode();
    }
}
