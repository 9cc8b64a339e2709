package com.fr.page.stable;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page settings of a report. XML: {@code <ReportSettings headerHeight=".." footerHeight=".."
 * pageOrder="0" shrinkToFitMode="0" frozen="A1"><PaperSetting ../></ReportSettings>}, heights in
 * FU; frozen only when set.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable {

    /**
     * A fresh PaperSetting, so A4 portrait by default.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;
    /**
     * Both default to 0; for pageOrder that is down first.
     */
    private int pageOrder;
    private int shrinkToFitMode;
    private ColumnRow writeFrozenColumnRow;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    /** Sets the paper. */
    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    /** Sets the height kept for the page header. */
    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    /** Sets the height kept for the page footer. */
    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    /** Sets the page order: 0 down first, 1 across first. */
    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow columnRow) {
        this.writeFrozenColumnRow = columnRow;
    }

    /** Reads the attributes of the element and its PaperSetting child. */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Heights are whole FU counts; a missing one reads as 0. A value that is not a whole
            // number throws NumberFormatException.
            headerHeight = FU.getInstance(Long.parseLong(reader.getAttrAsString("headerHeight", "0")));
            footerHeight = FU.getInstance(Long.parseLong(reader.getAttrAsString("footerHeight", "0")));
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            String frozen = reader.getAttrAsString("frozen", null);
            // A missing frozen attribute clears any frozen cell set before.
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
        } else if ("PaperSetting".equals(reader.getTagName())) {
            // Reads into a new PaperSetting and stores it only once reading returns, so a failed
            // read keeps the old paper. Any other provider type is replaced.
            PaperSetting ps = new PaperSetting();
            reader.readXMLObject(ps);
            paperSetting = ps;
        }
    }

    /** Writes the settings as described in the class comment. */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportSettings").attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU())
                .attr("pageOrder", pageOrder).attr("shrinkToFitMode", shrinkToFitMode);
        if (writeFrozenColumnRow != null) {
            // Added while ReportSettings is still the open tag, before the PaperSetting child
            // starts.
            writer.attr("frozen", writeFrozenColumnRow.toString());
        }
        // The paper setting must not be null here, or this throws NullPointerException.
        paperSetting.writeXML(writer);
        writer.end();
    }

    /** A copy with its own paper setting. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ReportSettings s = (ReportSettings) super.clone();
        // Only the paper is copied. The heights and frozen ColumnRow are shared with the original.
        s.paperSetting = (PaperSettingProvider) paperSetting.clone();
        return s;
    }
}
