/*
 * Wraps one Background as a series attribute. The background is read from a nested background
 * element, written back through the shared background writer, converted for the client with the
 * repository, and deep-copied on clone.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute that fills a series' bars, areas or slices with a background (a colour, a
 * gradient, an image ...).
 */
public class AttrBackground extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBackground";

    private Background seriesBackground;

    public AttrBackground() {
    }

    public AttrBackground(Background seriesBackground) {
        this.seriesBackground = seriesBackground;
    }

    public Background getSeriesBackground() {
        return seriesBackground;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    /** The background, with images in the form the client loads them in. */
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesBackground != null) {
            // No key is written for a null background, so the client sees an empty object rather
            // than a null value.
            jo.put("seriesBackground", ChartBaseUtils.background2JS(repository, seriesBackground));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only a child element carrying the background tag is taken; any other element leaves the
        // current background unchanged.
        if (reader.isChildNode() && BaseXMLUtils.BACKGROUND_TAG.equals(reader.getTagName())) {
            seriesBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        BaseXMLUtils.writeBackground(writer, seriesBackground);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrBackground cloned = (AttrBackground) super.clone();
        if (seriesBackground != null) {
            // The background is cloned as well, so editing the copy's background leaves the
            // original's untouched.
            cloned.seriesBackground = (Background) seriesBackground.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof AttrBackground && ComparatorUtils.equals(((AttrBackground) o).seriesBackground, seriesBackground);
    }

    public int hashCode() {
        // Null hashes as 0; otherwise the background's own hash is used, matching the one field
        // equals compares.
        return seriesBackground == null ? 0 : seriesBackground.hashCode();
    }
}
