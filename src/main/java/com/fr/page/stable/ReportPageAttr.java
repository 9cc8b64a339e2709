/*
 * Holds the repeated head and foot row and column ranges of a report's pages plus an optional
 * frozen corner cell, kept as plain fields behind getters and setters. The reader calls readXML
 * once for each child element, and each call fills one range pair or the frozen cell according to
 * the tag. writeXML writes back one element for each range that has at least one end set, and one
 * for the frozen cell when it is present. equals compares all nine fields, while hashCode mixes
 * only the two row ranges, so equal objects still get equal hashes.
 */
package com.fr.page.stable;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The repeated head and foot rows and columns of a report's pages; -1 means none. XML (inside
 * the ReportPageAttr element that the element case writes): {@code <HR F="0" T="1"/><FR F=".."
 * T=".."/><HC F=".." T=".."/><FC F=".." T=".."/>}, an element only for a range that is set.
 */
public class ReportPageAttr implements ReportPageAttrProvider {

    /**
     * Each range is a from/to pair of indices. The setters do not check that from is at most to,
     * or that both ends are set together.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;
    /**
     * Null when no corner is frozen, and in that case no Freeze element is written.
     */
    private com.fr.stable.ColumnRow freezeColumnRow;

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public void setRepeatHeaderRowFrom(int from) {
        this.repeatHeaderRowFrom = from;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public void setRepeatHeaderRowTo(int to) {
        this.repeatHeaderRowTo = to;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public void setRepeatFooterRowFrom(int from) {
        this.repeatFooterRowFrom = from;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public void setRepeatFooterRowTo(int to) {
        this.repeatFooterRowTo = to;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public void setRepeatHeaderColumnFrom(int from) {
        this.repeatHeaderColumnFrom = from;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public void setRepeatHeaderColumnTo(int to) {
        this.repeatHeaderColumnTo = to;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public void setRepeatFooterColumnFrom(int from) {
        this.repeatFooterColumnFrom = from;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void setRepeatFooterColumnTo(int to) {
        this.repeatFooterColumnTo = to;
    }

    public com.fr.stable.ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(com.fr.stable.ColumnRow freezeColumnRow) {
        this.freezeColumnRow = freezeColumnRow;
    }

    /**
     * Reads the four ranges from the child elements HR, FR, HC and FC, and the frozen corner from
     * Freeze (attribute cr, as "B3").
     */
    public void readXML(XMLableReader reader) {
        // Attributes of the element itself are ignored; only child elements carry data here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        // F and T are read for every tag before it is known which range they belong to. A missing
        // attribute leaves that end at -1, so <HR F="2"/> sets the header rows to 2..-1.
        int from = reader.getAttrAsInt("F", -1);
        int to = reader.getAttrAsInt("T", -1);
        if ("HR".equals(tag)) {
            repeatHeaderRowFrom = from;
            repeatHeaderRowTo = to;
        } else if ("FR".equals(tag)) {
            repeatFooterRowFrom = from;
            repeatFooterRowTo = to;
        } else if ("HC".equals(tag)) {
            repeatHeaderColumnFrom = from;
            repeatHeaderColumnTo = to;
        } else if ("FC".equals(tag)) {
            repeatFooterColumnFrom = from;
            repeatFooterColumnTo = to;
        } else if ("Freeze".equals(tag)) {
            String cr = reader.getAttrAsString("cr", null);
            // A Freeze element without cr clears any frozen cell read before it.
            freezeColumnRow = cr == null ? null : com.fr.stable.ColumnRow.valueOf(cr);
        }
    }

    /**
     * Writes the ranges as described in the class comment.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportPageAttr");
        writeRange(writer, "HR", repeatHeaderRowFrom, repeatHeaderRowTo);
        writeRange(writer, "FR", repeatFooterRowFrom, repeatFooterRowTo);
        writeRange(writer, "HC", repeatHeaderColumnFrom, repeatHeaderColumnTo);
        writeRange(writer, "FC", repeatFooterColumnFrom, repeatFooterColumnTo);
        if (freezeColumnRow != null) {
            writer.startTAG("Freeze").attr("cr", freezeColumnRow.toString()).end();
        }
        writer.end();
    }

    private static void writeRange(XMLPrintWriter writer, String tag, int from, int to) {
        // A range is written when either end is set, so from=3, to=-1 still produces <FR F="3"
        // T="-1"/>, and reading it back restores both values.
        if (from >= 0 || to >= 0) {
            writer.startTAG(tag).attr("F", from).attr("T", to).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own eight ints but shares the freezeColumnRow reference, since
        // Object.clone copies fields shallowly.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReportPageAttr)) {
            return false;
        }
        ReportPageAttr a = (ReportPageAttr) o;
        return repeatHeaderRowFrom == a.repeatHeaderRowFrom && repeatHeaderRowTo == a.repeatHeaderRowTo
                && repeatFooterRowFrom == a.repeatFooterRowFrom && repeatFooterRowTo == a.repeatFooterRowTo
                && repeatHeaderColumnFrom == a.repeatHeaderColumnFrom && repeatHeaderColumnTo == a.repeatHeaderColumnTo
                && repeatFooterColumnFrom == a.repeatFooterColumnFrom && repeatFooterColumnTo == a.repeatFooterColumnTo
                && com.fr.general.ComparatorUtils.equals(freezeColumnRow, a.freezeColumnRow);
    }

    @Override
    public int hashCode() {
        // Only the row ranges go into the hash. Objects that differ only in their column ranges or
        // frozen cell hash alike, which is allowed because equal objects always hash alike.
        return ((repeatHeaderRowFrom * 31 + repeatHeaderRowTo) * 31 + repeatFooterRowFrom) * 31 + repeatFooterRowTo;
    }
}
