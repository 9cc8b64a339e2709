package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * How a chart text is written: its font, its rotation in degrees (positive turns it
 * anticlockwise), and its alignment (0 horizontal, 1 written vertically, one character under
 * another). XML: &lt;TextAttr&gt;&lt;Attr rotation alignText/&gt;&lt;FRFont .../&gt;&lt;/TextAttr&gt;;
 * reading works at the TextAttr element or at an element that wraps it.
 */
public class TextAttr implements XMLable {

    /** Alignment: horizontal text. */
    public static final int HORIZONTAL = 0;
    /** Alignment: vertical text. */
    public static final int VERTICAL = 1;

    private FRFont frFont;
    private int rotation = 0;
    private int alignText = HORIZONTAL;

    /**
     * A horizontal, unrotated text in the default font.
     */
    public TextAttr() {
        // The default font, no rotation, horizontal.
        this(FRFont.getInstance());
    }

    /**
     * A horizontal, unrotated text in the given font.
     *
     * @param frFont the font
     */
    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * @return the rotation in degrees
     */
    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * @return HORIZONTAL or VERTICAL
     */
    public int getAlignText() {
        return alignText;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    /**
     * The settings for the web page: font (as settings), rotation and alignment.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (frFont != null) {
            jo.put("frFont", frFont.toJSONObject());
        }
        jo.put("rotation", rotation);
        jo.put("alignText", alignText);
        return jo;
    }

    /**
     * The settings in the style of the option config: the font's CSS settings plus the rotation.
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        // A null font gives only the rotation. Unlike toJSONObject, the alignment is never
        // included here.
        JSONObject jo = frFont == null ? new JSONObject() : frFont.changedAttrToJSONObject();
        jo.put("rotation", rotation);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only children are read. This lets the same reader serve the TextAttr element or a
        // wrapper around it: either way, the children met are Attr and FRFont.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // Missing attributes mean no rotation and horizontal text.
            rotation = reader.getAttrAsInt("rotation", 0);
            alignText = reader.getAttrAsInt("alignText", HORIZONTAL);
        } else if ("FRFont".equals(tag)) {
            // The font is rebuilt from the attributes writeXML writes. A missing name, style, size
            // or foreground takes the default font name, plain style, default size or black.
            frFont = FRFont.getInstance(reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                    reader.getAttrAsInt("style", 0), (float) reader.getAttrAsDouble("size", FRFont.DEFAULT_SIZE),
                    reader.getAttrAsColor("foreground", Color.black));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TextAttr");
        writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText).end();
        if (frFont != null) {
            writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
                    .attr("size", frFont.getSize2D());
            if (frFont.getForeground() != null) {
                // The foreground is written only when set. A font saved without one reads back
                // black.
                writer.attr("foreground", frFont.getForeground().getRGB());
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TextAttr && ((TextAttr) obj).rotation == rotation
                && ((TextAttr) obj).alignText == alignText && ComparatorUtils.equals(((TextAttr) obj).frFont, frFont);
    }

    public int hashCode() {
        // Built from the same three fields equals compares, so equal objects hash alike.
        return (frFont == null ? 0 : frFont.hashCode()) * 31 + rotation * 7 + alignText;
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same FRFont object. setFRFont on either one replaces
        // only its own reference.
        return super.clone();
    }
}
