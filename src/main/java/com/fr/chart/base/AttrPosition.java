/*
 * Holds one integer label position. It is read from and written to its own XML tag and sent to the
 * web page under "position". Equality and hashing use that integer alone.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The label position attribute of older files. Reading a chart moves it into the
 * {@link AttrContents} of the same condition.
 */
public class AttrPosition extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrPosition";

    /**
     * Stays 0 until a matching tag is read.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("position", position);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only this class's own tag is read; any other tag leaves the position unchanged.
        if (XML_TAG.equals(reader.getTagName())) {
            // A tag without the attribute gives 0, the same as a new instance.
            position = reader.getAttrAsInt("position", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("position", position).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrPosition && ((AttrPosition) o).position == position;
    }

    public int hashCode() {
        // The position itself is the hash, so two equal positions always share a hash, as equals
        // needs.
        return position;
    }
}
