/*
 * Holds five page-break flags for a cell, all false until read, and carries them through XML:
 * readXML takes them from the element's attributes, and writeXML writes each one back under the
 * same name, so reading what was written restores the same state. equals compares all five flags,
 * and clone's shallow copy is a full copy because every field is a primitive.
 */
package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell behaves when a sheet is cut into pages: a page break before or after its row or
 * column, and whether its value repeats on each page
 * where its merged area is split.
 */
public class CellPageAttr implements XMLable, Cloneable {

    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;
    private boolean repeat;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A flag whose attribute is missing reads as false, the same value a new object starts
            // with.
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellPageAttr").attr("pageBeforeRow", pageBeforeRow).attr("pageAfterRow", pageAfterRow)
                .attr("pageBeforeColumn", pageBeforeColumn).attr("pageAfterColumn", pageAfterColumn)
                .attr("repeat", repeat).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr a = (CellPageAttr) o;
        return pageBeforeRow == a.pageBeforeRow && pageAfterRow == a.pageAfterRow
                && pageBeforeColumn == a.pageBeforeColumn && pageAfterColumn == a.pageAfterColumn
                && repeat == a.repeat;
    }

    public int hashCode() {
        // Only the two row flags and repeat go into the hash, as the bits 1, 2 and 4; for example,
        // pageBeforeRow and repeat give 1 + 4 = 5. The column flags never change the hash, which
        // still agrees with equals because equal objects share these three flags.
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (repeat ? 4 : 0);
    }
}
