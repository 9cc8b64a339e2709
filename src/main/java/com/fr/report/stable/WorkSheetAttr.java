package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a result sheet is cut into columns side by side ("column break"): the direction (rows into
 * columns, or columns into rows), the range of rows (or columns) that is cut (-1 ends for the
 * whole), the range of the other direction that moves with it, how many pieces (a fixed number,
 * or at most so many records each), whether the last piece is padded with blanks, and which
 * rows (or columns) repeat at the top of each piece.
 */
public class WorkSheetAttr implements XMLable, Cloneable {

    /** Direction: rows are cut into pieces laid side by side. */
    public static final byte ROW_BREAK = 0;
    /** Direction: no cut. */
    public static final byte NO_BREAK = 2;

    /**
     * These defaults match the fallbacks in readXML, so an element without attributes reads back
     * equal to a new object.
     */
    private byte direction = NO_BREAK;
    private int startIndex = -1;
    private int endIndex = -1;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;
    private int maxCount = -1;
    private int count = -1;
    private boolean showBlank;
    /**
     * This is never null, because setIndexsToCopy turns null into the empty string. equals and
     * writeXML rely on that.
     */
    private String indexsToCopy = StringUtils.EMPTY;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    /**
     * @return at most how many records a piece holds (-1 not set)
     */
    public int getMaxCount() {
        return maxCount;
    }

    /**
     * @return how many pieces (-1 not set)
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    /**
     * @return the rows (or columns) repeated in each piece, comma separated (empty for none)
     */
    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy == null ? StringUtils.EMPTY : indexsToCopy;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The int is narrowed to a byte. Values written by writeXML come from a byte, so they
            // read back unchanged.
            direction = (byte) reader.getAttrAsInt("direction", NO_BREAK);
            startIndex = reader.getAttrAsInt("start", -1);
            endIndex = reader.getAttrAsInt("end", -1);
            oppoStartIndex = reader.getAttrAsInt("oppoStart", -1);
            oppoEndIndex = reader.getAttrAsInt("oppoEnd", -1);
            maxCount = reader.getAttrAsInt("maxCount", -1);
            count = reader.getAttrAsInt("count", -1);
            showBlank = reader.getAttrAsBoolean("showBlank", false);
            // This goes through the setter, so a null result still becomes the empty string.
            setIndexsToCopy(reader.getAttrAsString("indexsToCopy", StringUtils.EMPTY));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkSheetAttr").attr("direction", direction).attr("start", startIndex).attr("end", endIndex)
                .attr("oppoStart", oppoStartIndex).attr("oppoEnd", oppoEndIndex).attr("maxCount", maxCount)
                .attr("count", count).attr("showBlank", showBlank).attr("indexsToCopy", indexsToCopy).end();
    }

    /**
     * All fields are primitives or a String, so the copy shares nothing that can change.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof WorkSheetAttr)) {
            return false;
        }
        WorkSheetAttr a = (WorkSheetAttr) o;
        return direction == a.direction && startIndex == a.startIndex && endIndex == a.endIndex
                && oppoStartIndex == a.oppoStartIndex && oppoEndIndex == a.oppoEndIndex && maxCount == a.maxCount
                && count == a.count && showBlank == a.showBlank && ComparatorUtils.equals(indexsToCopy, a.indexsToCopy);
    }

    public int hashCode() {
        // Only direction and start are hashed. Objects that equals calls equal agree on both, so
        // the contract holds. For example, ROW_BREAK with start 3 gives 3, and NO_BREAK with start
        // -1 gives 61.
        return direction * 31 + startIndex;
    }
}
