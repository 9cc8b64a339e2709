package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A paper setting: A4 portrait with margins of 0.27 inch left and right and 0.75 inch top and
 * bottom unless set otherwise. XML: {@code <PaperSetting orientation="0"><PaperSize width=".."
 * height=".."/><Margin top=".." left=".." bottom=".." right=".."/></PaperSetting>}, lengths in FU.
 */
public class PaperSetting implements PaperSettingProvider {

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    /**
     * The Margin arguments are top, left, bottom, right, the same order readXML uses.
     */
    private Margin margin = new Margin(new INCH(0.75f), new INCH(0.27f), new INCH(0.75f), new INCH(0.27f));
    private int orientation = PORTRAIT;

    /** A4 portrait with the default margins. */
    public PaperSetting() {
    }

    /**
     * A portrait paper of a size and margins.
     */
    public PaperSetting(PaperSize paperSize, Margin margin) {
        // The orientation stays PORTRAIT.
        this.paperSize = paperSize;
        this.margin = margin;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Reads the orientation from the element and the paper size and margins from its children.
     */
    public void readXML(XMLableReader reader) {
        // The attribute pass carries only the orientation. It returns so the tag checks below run
        // only for child elements.
        if (reader.isAttr()) {
            orientation = reader.getAttrAsInt("orientation", PORTRAIT);
            return;
        }
        String tag = reader.getTagName();
        if ("PaperSize".equals(tag)) {
            // A missing attribute keeps the current value, so a PaperSize with only a width keeps
            // the A4 height.
            paperSize = new PaperSize(fu(reader, "width", paperSize.getWidth()), fu(reader, "height", paperSize.getHeight()));
        } else if ("Margin".equals(tag)) {
            margin = new Margin(fu(reader, "top", margin.getTop()), fu(reader, "left", margin.getLeft()),
                    fu(reader, "bottom", margin.getBottom()), fu(reader, "right", margin.getRight()));
        }
    }

    private static UNIT fu(XMLableReader reader, String name, UNIT defaultValue) {
        String value = reader.getAttrAsString(name, null);
        // The value must be a whole FU count. Spaces are trimmed, and anything else throws
        // NumberFormatException.
        return value == null ? defaultValue : FU.getInstance(Long.parseLong(value.trim()));
    }

    /**
     * Writes the setting as described in the class comment.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PaperSetting").attr("orientation", orientation);
        // Children are written in the order readXML expects and with the attribute names it reads.
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU()).attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the copy shares its paper size and margin objects with this
        // one.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaperSetting)) {
            return false;
        }
        PaperSetting p = (PaperSetting) o;
        return orientation == p.orientation && paperSize.equals(p.paperSize) && margin.equals(p.margin);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal settings hash alike.
        return (paperSize.hashCode() * 31 + margin.hashCode()) * 31 + orientation;
    }
}
