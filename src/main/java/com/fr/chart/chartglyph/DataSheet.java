package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

/**
 * The data sheet of a plot: a table of the values under the plot, one row per series and one
 * column per category, shown when visible, in its font, with the frame of GeneralInfo. XML:
 * &lt;DataSheet&gt;&lt;GI/&gt;&lt;Attr isVisible/&gt;&lt;FRFont/&gt;&lt;/DataSheet&gt;.
 */
public class DataSheet extends GeneralInfo {

    public static final String XML_TAG = "DataSheet";
    /**
     * Used for a new sheet and for an FRFont tag that has no size.
     */
    private static final float DEFAULT_FONT_SIZE = 9f;

    private boolean visible = false;
    private FRFont font = FRFont.getInstance("SimSun", Font.PLAIN, DEFAULT_FONT_SIZE);

    public DataSheet() {
        // A new sheet is framed with border style 1 in gray until set otherwise.
        setBorderStyle(1);
        setBorderColor(Color.gray);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * The glyph of the sheet for a plot, or null when the sheet is hidden.
     *
     * @param plotGlyph the plot whose values it shows
     * @param items the legend items that title its rows
     * @return the glyph, or null
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] items) {
        if (!visible) {
            return null;
        }
        DataSheetGlyph glyph = new DataSheetGlyph(items);
        glyph.setFont(font);
        glyph.setGeneralInfo(this);
        glyph.setDataWithoutLegendItems(plotGlyph);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // GeneralInfo sees every node first. Here only the Attr and FRFont children are read, and
        // other tags are ignored.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Attr".equals(tag)) {
                // A missing attribute leaves the sheet hidden.
                visible = reader.getAttrAsBoolean("isVisible", false);
            } else if ("FRFont".equals(tag)) {
                // Missing attributes fall back to the default font name, plain style, size 9 and
                // black.
                font = FRFont.getInstance(reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                        reader.getAttrAsInt("style", Font.PLAIN), (float) reader.getAttrAsDouble("size", DEFAULT_FONT_SIZE),
                        reader.getAttrAsColor("foreground", Color.black));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("isVisible", visible).end();
        // With no font, no FRFont tag is written, so reading the XML back keeps the SimSun 9 font
        // set at construction.
        if (font != null) {
            writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                    .attr("size", font.getSize2D());
            if (font.getForeground() != null) {
                // The colour is written as its RGB int, and only when set. Reading it back without
                // one gives black.
                writer.attr("foreground", font.getForeground().getRGB());
            }
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DataSheet && super.equals(obj) && ((DataSheet) obj).visible == visible
                && ComparatorUtils.equals(((DataSheet) obj).font, font);
    }

    public int hashCode() {
        // Uses GeneralInfo's hash only, which stays consistent because equals requires
        // super.equals.
        return super.hashCode();
    }
}
