/*
 * Holds a legend's position, visibility and font on top of the GeneralInfo border and background.
 * createLegendGlyph copies these onto a new glyph for the given items. The XML form nests an Attr
 * element and an optional FRFont element after the GeneralInfo content. readXML picks these
 * children out one at a time and keeps the defaults for any child that is missing.
 */
package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

/**
 * The legend of a plot: whether it is shown, where (1 top, 2 left, 3 bottom, 4 right, 8 top
 * right) and in which font, with the border and background of GeneralInfo. Kept as
 * &lt;Legend&gt;&lt;GI.../&gt;&lt;Attr position visible/&gt;&lt;FRFont/&gt;&lt;/Legend&gt;.
 */
public class Legend extends GeneralInfo {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Legend";
    private static final float DEFAULT_FONT_SIZE = 9f;

    /**
     * 4 is the default both here and when reading an Attr element without a position.
     */
    private int position = 4;
    private boolean legendVisible = true;
    /**
     * A plain 9-point font with no foreground colour until one is read.
     */
    private FRFont font = FRFont.getInstance("SimSun", Font.PLAIN, DEFAULT_FONT_SIZE);

    public Legend() {
    }

    /**
     * The glyph that lays out and draws the given items in this legend's place and font.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        LegendGlyph glyph = new LegendGlyph(items);
        glyph.setFont(font);
        glyph.setPosition(position);
        // The glyph gets this legend itself, whose GeneralInfo part supplies border and
        // background.
        glyph.setGeneralInfo(this);
        // A glyph is built even for a hidden legend; only this flag marks it as not shown.
        glyph.setVisible(legendVisible);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each child element arrives in its own call; children other than Attr and FRFont are left
        // to the parent's reading.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                position = reader.getAttrAsInt("position", 4);
                legendVisible = reader.getAttrAsBoolean("visible", true);
            } else if ("FRFont".equals(tagName)) {
                Color fg = reader.getAttrAsColor("foreground", null);
                // Missing attributes fall back to the default font name, plain style and size 9. A
                // missing foreground stays null.
                font = FRFont.getInstance(reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                        reader.getAttrAsInt("style", Font.PLAIN),
                        (float) reader.getAttrAsDouble("size", DEFAULT_FONT_SIZE), fg);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("position", position).attr("visible", legendVisible).end();
        // With a null font no FRFont element is written, and reading that back keeps the default
        // 9-point font.
        if (font != null) {
            writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                    .attr("size", font.getSize2D());
            if (font.getForeground() != null) {
                // The colour is written as an RGB int, which getAttrAsColor turns back into a
                // Color on read.
                writer.attr("foreground", font.getForeground().getRGB());
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // Fonts are compared through ComparatorUtils rather than a direct equals call on the
        // field.
        return o instanceof Legend && super.equals(o) && ((Legend) o).position == position
                && ((Legend) o).legendVisible == legendVisible && ComparatorUtils.equals(((Legend) o).font, font);
    }
}
