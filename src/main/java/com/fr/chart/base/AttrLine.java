/*
 * Holds a line style number and an optional colour for a series. They are read from and written to
 * attributes of one AttrLine element and sent as JSON under the same names, lineStyle and
 * lineColor.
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
 * The line attribute of older files: a series' line style and colour in one. Reading a chart
 * turns it into an {@link AttrLineStyle} and an {@link AttrColor}.
 */
public class AttrLine extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrLine";

    private int seriesLineStyle;
    private Color seriesLineColor;

    public int getSeriesLineStyle() {
        return seriesLineStyle;
    }

    public Color getSeriesLineColor() {
        return seriesLineColor;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineStyle", seriesLineStyle);
        if (seriesLineColor != null) {
            jo.put("lineColor", StableUtils.javaColorToCSSColor(seriesLineColor));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (XML_TAG.equals(reader.getTagName())) {
            // Missing attributes give style 0 and a null colour, the same as the fields' own start
            // values.
            seriesLineStyle = reader.getAttrAsInt("lineStyle", 0);
            seriesLineColor = reader.getAttrAsColor("lineColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("lineStyle", seriesLineStyle);
        // The colour is written only when set, as the packed getRGB integer, so a null colour
        // survives a round trip as null.
        if (seriesLineColor != null) {
            writer.attr("lineColor", seriesLineColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrLine && ((AttrLine) o).seriesLineStyle == seriesLineStyle
                && ComparatorUtils.equals(((AttrLine) o).seriesLineColor, seriesLineColor);
    }

    public int hashCode() {
        // Only the style is hashed. Equals also checks the style, so equal objects share a hash.
        return seriesLineStyle;
    }
}
