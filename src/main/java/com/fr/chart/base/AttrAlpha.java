/*
 * Holds one opacity value for a series, read from and written to a single AttrAlpha XML element
 * and sent to the web chart as a JSON number; equality and hashing both rest on that value alone.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute that makes a series' fill see-through: 1 is opaque, 0 invisible.
 */
public class AttrAlpha extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrAlpha";

    private float alpha = 1f;

    public AttrAlpha() {
    }

    public AttrAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // The float is widened to double for JSON, so a value such as 0.3f reaches the client as
        // its nearest double rather than exactly 0.3.
        jo.put("alpha", (double) alpha);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (XML_TAG.equals(reader.getTagName())) {
            // A missing attribute reads as 1, fully opaque, which is the same as a new object.
            alpha = (float) reader.getAttrAsDouble("alpha", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("alpha", alpha).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrAlpha && ((AttrAlpha) o).alpha == alpha;
    }

    public int hashCode() {
        return Float.floatToIntBits(alpha);
    }
}
