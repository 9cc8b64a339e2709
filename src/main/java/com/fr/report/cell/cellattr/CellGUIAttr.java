package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell shows on a web page and in print: whether its content is previewed and printed,
 * shown as HTML, how the row height or column width adjusts to it, its tooltip and the file name
 * of its attachment (both may be formulas, "=..." texts).
 */
public class CellGUIAttr implements XMLable, Cloneable {

    /** Adjust mode: as the sheet's default. */
    public static final int ADJUST_MODE_DEFAULT = 3;

    /** The attributes of a cell that has none. */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    /**
     * These defaults match the fallbacks in readXML, so a new object and one read from a tag with
     * no attributes are equal.
     */
    private boolean previewContent = true;
    private boolean printContent = true;
    private boolean showAsHTML = false;
    private int adjustMode = ADJUST_MODE_DEFAULT;
    private String tooltipText;
    private String fileName;

    public boolean isPreviewContent() {
        return previewContent;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Makes the cell references in the tooltip and file name formulas follow an insert or delete.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Only texts starting with "=" are formulas. Plain texts are left as they are, and a null
        // text is skipped.
        if (isFormula(tooltipText)) {
            tooltipText = mod.mod_fm_statement(tooltipText);
        }
        if (isFormula(fileName)) {
            fileName = mod.mod_fm_statement(fileName);
        }
    }

    private static boolean isFormula(String s) {
        // An empty string is not a formula.
        return s != null && s.startsWith("=");
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            printContent = reader.getAttrAsBoolean("printContent", true);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT);
            // A missing attribute reads as null. writeXML leaves out null and empty texts, so an
            // empty text comes back as null.
            tooltipText = reader.getAttrAsString("tooltiptext", null);
            fileName = reader.getAttrAsString("fileName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The four flags are always written, even when they hold their defaults.
        writer.startTAG("CellGUIAttr").attr("previewContent", previewContent).attr("printContent", printContent)
                .attr("showAsHTML", showAsHTML).attr("adjustmode", adjustMode);
        if (StringUtils.isNotEmpty(tooltipText)) {
            writer.attr("tooltiptext", tooltipText);
        }
        if (StringUtils.isNotEmpty(fileName)) {
            writer.attr("fileName", fileName);
        }
        writer.end();
    }

    /**
     * A shallow copy is enough, since every field is a primitive or an immutable String.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr a = (CellGUIAttr) o;
        return previewContent == a.previewContent && printContent == a.printContent && showAsHTML == a.showAsHTML
                && adjustMode == a.adjustMode && ComparatorUtils.equals(tooltipText, a.tooltipText)
                && ComparatorUtils.equals(fileName, a.fileName);
    }

    public int hashCode() {
        // Only adjustMode and showAsHTML are hashed, and equal objects agree on both. For example,
        // mode 3 with HTML on gives 3 * 31 + 1 = 94.
        return adjustMode * 31 + (showAsHTML ? 1 : 0);
    }
}
