/*
 * Bundles everything about a data-point label: the text template, two optional formats, a position
 * number, a guide-line flag and a font. XML is spread over the AttrContents element and its child
 * elements. The outer element holds the three plain attributes, and Format, PercentFormat and
 * TextAttr are each handled by one readXML call. Both JSON forms share baseJSON and differ only in
 * how the font is serialised and whether a repository reaches the format converter. Clone
 * deep-copies both formats and the font so copies can be edited independently.
 */
package com.fr.chart.base;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TextFormat;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The series attribute that labels data points (and, as the plot's tooltip style, their
 * tooltips): the label text with its ${...} fields, the value and percent formats, where the
 * label sits, whether a guide line leads to it, and its font.
 */
public class AttrContents extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrContents";

    /**
     * Starts empty rather than null, matching the default used when the attribute is missing on
     * reading.
     */
    private String seriesLabel = "";
    /**
     * Formats are optional; null means both the XML element and the JSON key are omitted.
     */
    private Format format;
    private Format percentFormat;
    private int position;
    private boolean showGuidLine = false;
    private TextAttr textAttr;

    public AttrContents() {
    }

    /**
     * @param seriesLabel the label text, such as "${VALUE}"
     */
    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isShowGuidLine() {
        return showGuidLine;
    }

    public void setShowGuidLine(boolean showGuidLine) {
        this.showGuidLine = showGuidLine;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = baseJSON(repository);
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        return jo;
    }

    /**
     * The settings for the web chart, the font only with what was changed from the default.
     *
     * @return the JSON
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        // No repository is available in this form, so the formats are converted with null; the
        // full form passes its repository through.
        JSONObject jo = baseJSON(null);
        if (textAttr != null) {
            jo.put("textAttr", textAttr.changedAttrToJSONObject());
        }
        return jo;
    }

    private JSONObject baseJSON(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("seriesLabel", seriesLabel);
        if (format != null) {
            jo.put("format", ChartBaseUtils.format2JS(format, repository));
        }
        if (percentFormat != null) {
            jo.put("percentFormat", ChartBaseUtils.format2JS(percentFormat, repository));
        }
        jo.put("position", position);
        jo.put("showGuidLine", showGuidLine);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        // readXML is called once per element. The outer element supplies the plain attributes,
        // each child tag fills one field, and any other tag is ignored.
        if (XML_TAG.equals(tagName)) {
            seriesLabel = reader.getAttrAsString("seriesLabel", "");
            position = reader.getAttrAsInt("position", 0);
            showGuidLine = reader.getAttrAsBoolean("showGuidLine", false);
        } else if ("Format".equals(tagName)) {
            format = readFormat(reader);
        } else if ("PercentFormat".equals(tagName)) {
            percentFormat = readFormat(reader);
        } else if ("TextAttr".equals(tagName)) {
            textAttr = reader.readXMLObject(new TextAttr());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("seriesLabel", seriesLabel).attr("position", position)
                .attr("showGuidLine", showGuidLine);
        writeFormat(writer, "Format", format);
        writeFormat(writer, "PercentFormat", percentFormat);
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.end();
    }

    /*
     * A number format comes back keeping its pattern as written; a format of another kind is
     * not saved.
     */
    static Format readFormat(XMLableReader reader) {
        // class names the format kind and pattern holds its text; a missing pattern reads as the
        // empty string.
        String cls = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", "");
        // A DecimalFormat pattern is handed to a CoreDecimalFormat built around a fresh
        // DecimalFormat.
        if ("DecimalFormat".equals(cls)) {
            return new CoreDecimalFormat(new DecimalFormat(), pattern);
        } else if ("SimpleDateFormat".equals(cls)) {
            return new SimpleDateFormat(pattern);
        } else if ("TextFormat".equals(cls)) {
            return new TextFormat();
        }
        // An unknown or absent class gives null, so readXML then clears the field it was filling.
        return null;
    }

    static void writeFormat(XMLPrintWriter writer, String tag, Format format) {
        // Only DecimalFormat, SimpleDateFormat and TextFormat are written, each with its class
        // name, and the first two also with the pattern from toPattern. Null or any other Format
        // writes no element at all, so after reading, that field stays null.
        if (format instanceof DecimalFormat) {
            writer.startTAG(tag).attr("class", "DecimalFormat").attr("pattern", ((DecimalFormat) format).toPattern()).end();
        } else if (format instanceof SimpleDateFormat) {
            writer.startTAG(tag).attr("class", "SimpleDateFormat").attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        } else if (format instanceof TextFormat) {
            writer.startTAG(tag).attr("class", "TextFormat").end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AttrContents cloned = (AttrContents) super.clone();
        // Formats are mutable java.text objects, so they are cloned rather than shared between the
        // copy and the original.
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (percentFormat != null) {
            cloned.percentFormat = (Format) percentFormat.clone();
        }
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AttrContents)) {
            return false;
        }
        AttrContents other = (AttrContents) o;
        return ComparatorUtils.equals(other.seriesLabel, seriesLabel) && ComparatorUtils.equals(other.format, format)
                && ComparatorUtils.equals(other.percentFormat, percentFormat) && other.position == position
                && other.showGuidLine == showGuidLine && ComparatorUtils.equals(other.textAttr, textAttr);
    }

    public int hashCode() {
        // Hashes the label, or the position when the label is null. Both are among the fields
        // equals compares, so equal objects hash alike.
        return seriesLabel == null ? position : seriesLabel.hashCode();
    }
}
