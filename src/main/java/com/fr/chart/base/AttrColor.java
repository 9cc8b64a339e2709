/*
 * Carries one optional series colour between a single XML attribute, a CSS colour string for the
 * client, and equality checks. A null colour is left out of both outputs.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The series attribute that gives a series (or a line) its colour.
 */
public class AttrColor extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrColor";

    private Color seriesColor;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return seriesColor;
    }

    public void setSeriesColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        if (seriesColor != null) {
            // Without a colour no key is written, so the JSON object is empty rather than holding
            // null.
            jo.put("seriesColor", StableUtils.javaColorToCSSColor(seriesColor));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Read only from a child element with this tag; a missing attribute sets the colour to
            // null.
            seriesColor = reader.getAttrAsColor("seriesColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (seriesColor != null) {
            // The colour is stored as the packed integer from getRGB. A null colour writes an
            // element with no attribute, which reads back as null.
            writer.attr("seriesColor", seriesColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrColor && ComparatorUtils.equals(((AttrColor) o).seriesColor, seriesColor);
    }

    public int hashCode() {
        return seriesColor == null ? 0 : seriesColor.hashCode();
    }
}
