/*
 * Holds a label text style and two formats: one for values and one for percents. readXML is called
 * once per tag and uses the tag's name to choose which of the three fields to fill. writeXML
 * writes them back as child elements under the same names. Only the text style is sent to the web
 * page.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * The label style attribute of older files (font, value and percent formats). Reading a chart
 * moves it into the {@link AttrContents} of the same condition.
 */
public class AttrStyle extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrStyle";

    /**
     * Each of the three fields stays null until the child tag that fills it has been read.
     */
    private TextAttr textAttr;
    private Format format;
    private Format percentFormat;

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public Format getFormat() {
        return format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // When no text style has been read, the JSON object is empty.
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        return jo;
    }

    /**
     * Each call handles one tag, so each branch fills one field; any other tag name is ignored.
     */
    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        if ("TextAttr".equals(tagName)) {
            textAttr = reader.readXMLObject(new TextAttr());
        } else if ("Format".equals(tagName)) {
            // Both formats are read through the same AttrContents helper that writeXML uses to
            // write them back.
            format = AttrContents.readFormat(reader);
        } else if ("PercentFormat".equals(tagName)) {
            percentFormat = AttrContents.readFormat(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null text style writes no TextAttr element, so reading the result leaves the field
        // null.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        // Each format is written under the tag name that readXML looks for, so the two formats are
        // not swapped on reading.
        AttrContents.writeFormat(writer, "Format", format);
        AttrContents.writeFormat(writer, "PercentFormat", percentFormat);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrStyle && ComparatorUtils.equals(((AttrStyle) o).textAttr, textAttr)
                && ComparatorUtils.equals(((AttrStyle) o).format, format)
                && ComparatorUtils.equals(((AttrStyle) o).percentFormat, percentFormat);
    }

    public int hashCode() {
        // Hashes only the text style, which is one of the fields equals compares; equal objects
        // therefore still hash alike.
        return textAttr == null ? 0 : textAttr.hashCode();
    }
}
