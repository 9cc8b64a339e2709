package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a line (a trend line, an alert line) is drawn: its colour and its line style.
 */
public class LineStyleInfo implements XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "LineStyleInfo";

    private AttrColor attrLineColor = new AttrColor();
    private AttrLineStyle attrLineStyle = new AttrLineStyle();

    public AttrColor getAttrLineColor() {
        return attrLineColor;
    }

    /**
     * @return the colour and the style for the web chart
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        // The colour's JSON is the base object, and the line style is added to it under
        // "lineStyle".
        JSONObject jo = attrLineColor.toJSONObject(null);
        jo.put("lineStyle", attrLineStyle.getLineStyle());
        return jo;
    }

    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        // the attributes read their own element, met here as a child
        if (reader.isChildNode() && AttrColor.XML_TAG.equals(tagName)) {
            // A fresh object is read, so attributes missing from the file take their defaults
            // rather than earlier values.
            attrLineColor = new AttrColor();
            attrLineColor.readXML(reader);
        } else if (reader.isChildNode() && AttrLineStyle.XML_TAG.equals(tagName)) {
            attrLineStyle = new AttrLineStyle();
            attrLineStyle.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes colour then style inside LineStyleInfo. This is the element TrendLine reads back
        // by this tag.
        writer.startTAG(XML_TAG);
        attrLineColor.writeXML(writer);
        attrLineStyle.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Both attributes are copied, so editing the clone's colour or style leaves this one
        // unchanged.
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        cloned.attrLineColor = (AttrColor) attrLineColor.clone();
        cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof LineStyleInfo && ComparatorUtils.equals(((LineStyleInfo) o).attrLineColor, attrLineColor)
                && ComparatorUtils.equals(((LineStyleInfo) o).attrLineStyle, attrLineStyle);
    }

    public int hashCode() {
        // Uses only the style. Equal objects have equal styles, so this stays consistent with
        // equals.
        return attrLineStyle.hashCode();
    }
}
