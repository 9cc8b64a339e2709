/*
 * Keeps a series border's colour, style number and rounding flag. It writes them as attributes of
 * one AttrBorder element and as JSON keys, and compares all three for equality.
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
 * The series attribute that draws a border round a series' bars or slices: its colour, line
 * style and whether the corners are round.
 */
public class AttrBorder extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBorder";

    /**
     * A new object starts black, but reading an element with no colour attribute leaves the colour
     * null, which both writers then skip.
     */
    private Color borderColor = Color.black;
    private int borderStyle = 0;
    private boolean roundBorder = false;

    public AttrBorder() {
    }

    public AttrBorder(Color borderColor, int borderStyle, boolean roundBorder) {
        this.borderColor = borderColor;
        this.borderStyle = borderStyle;
        this.roundBorder = roundBorder;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        if (borderColor != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
        }
        // Style and rounding are always sent; the colour goes as a CSS string only when set.
        jo.put("borderStyle", borderStyle);
        jo.put("isRoundBorder", roundBorder);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (XML_TAG.equals(reader.getTagName())) {
            // The colour defaults to null here, not to the field's black, so an element saved
            // without a colour reads back without one.
            borderColor = reader.getAttrAsColor("borderColor", null);
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            roundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle).attr("isRoundBorder", roundBorder);
        if (borderColor != null) {
            // Written as the packed integer from getRGB, which carries alpha as well as red, green
            // and blue.
            writer.attr("borderColor", borderColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrBorder && ComparatorUtils.equals(((AttrBorder) o).borderColor, borderColor)
                && ((AttrBorder) o).borderStyle == borderStyle && ((AttrBorder) o).roundBorder == roundBorder;
    }

    public int hashCode() {
        // Only the style feeds the hash. Attributes equal under equals have the same style, so
        // they still hash alike.
        return borderStyle;
    }
}
