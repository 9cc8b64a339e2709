package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The frame of a chart part (the chart, its plot, title, legend...): background, border line
 * style (GraphHelper.LINE_ constants) and colour, and rounded corners (a round border with the
 * standard arc, or an explicit corner radius). XML: &lt;GI borderStyle borderColor isRoundBorder
 * roundRadius&gt;&lt;Background .../&gt;&lt;/GI&gt;.
 */
public class GeneralInfo implements XMLable, Serializable {

    /** The element name. */
    public static final String XML_TAG = "GI";

    private Background background;
    private int borderStyle = 0;
    private Color borderColor = Color.black;
    private boolean roundBorder = false;
    private int roundRadius = 0;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    /**
     * @return the corner radius; 0 or less for none (then isRoundBorder decides)
     */
    public int getRoundRadius() {
        return roundRadius;
    }

    /**
     * Reads the GI child; the background inside it is read here too, so it never reaches the
     * subclass.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            // A missing color reads as null. writeXML omits the attribute when the color is null,
            // so null survives a round trip.
            borderColor = reader.getAttrAsColor("borderColor", null);
            roundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
            roundRadius = reader.getAttrAsInt("roundRadius", 0);
            // The background is read from inside GI, through a nested reader.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && BaseXMLUtils.BACKGROUND_TAG.equals(r.getTagName())) {
                        background = BaseXMLUtils.readBackground(r);
                    }
                }
            });
        }
    }

    /**
     * Writes the GI child inside the element the subclass has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("borderStyle", borderStyle);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor.getRGB());
        }
        writer.attr("isRoundBorder", roundBorder).attr("roundRadius", roundRadius);
        // The background goes inside GI, where readXML looks for it.
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The background is copied so clones do not share it.
        GeneralInfo cloned = (GeneralInfo) super.clone();
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof GeneralInfo
                && ComparatorUtils.equals(((GeneralInfo) obj).background, background)
                && ((GeneralInfo) obj).borderStyle == borderStyle
                && ComparatorUtils.equals(((GeneralInfo) obj).borderColor, borderColor)
                && ((GeneralInfo) obj).roundBorder == roundBorder
                && ((GeneralInfo) obj).roundRadius == roundRadius;
    }

    public int hashCode() {
        // Uses only the int and boolean fields, so objects that are equal under equals() always
        // hash alike.
        return borderStyle * 31 + roundRadius + (roundBorder ? 7 : 0);
    }
}
