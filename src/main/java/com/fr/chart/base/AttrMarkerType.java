/*
 * Holds the name of the marker drawn at a series' points and carries it between the XML file, the
 * web page's JSON and equality checks. A new instance, and a tag read without the attribute, both
 * mean the marker that draws nothing. Reading and writing use the same tag and the same
 * "markerType" attribute.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute that names the marker drawn at a series' points ("RoundFilledMarker" ...,
 * "NullMarker" for none).
 */
public class AttrMarkerType extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrMarkerType";
    /** The marker that draws nothing. */
    private static final String NULL_MARKER = "NullMarker";

    /**
     * Starts as the no-marker name, so the no-argument constructor gives a series without markers.
     */
    private String markerType = NULL_MARKER;

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return markerType;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("markerType", markerType);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Tags other than this class's own are ignored, and the field keeps its value.
        if (XML_TAG.equals(reader.getTagName())) {
            // If the attribute is missing, the default is the no-marker name rather than null.
            markerType = reader.getAttrAsString("markerType", NULL_MARKER);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("markerType", markerType).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType) o).markerType, markerType);
    }

    public int hashCode() {
        // Hashes only the name that equals compares, and a null name hashes to 0.
        return markerType == null ? 0 : markerType.hashCode();
    }
}
