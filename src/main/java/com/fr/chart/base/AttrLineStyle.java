/*
 * Carries a single line style number between one XML attribute, a JSON key and equality checks.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute that gives a series' line its style (a GraphHelper.LINE_ constant; 0
 * draws no line).
 */
public class AttrLineStyle extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrLineStyle";

    /**
     * Starts at 1, which reading also uses when the attribute is absent, so a new object and an
     * element without the attribute agree.
     */
    private int lineStyle = 1;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineStyle", lineStyle);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only a child element with this tag is read; others leave the style as it was.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            lineStyle = reader.getAttrAsInt("lineStyle", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("lineStyle", lineStyle).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrLineStyle && ((AttrLineStyle) o).lineStyle == lineStyle;
    }

    public int hashCode() {
        // The style number serves directly as the hash, matching the one field equals compares.
        return lineStyle;
    }
}
