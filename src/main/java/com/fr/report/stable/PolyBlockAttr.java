package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Attributes of a block of a poly sheet: whether its width and its height stay as laid out in
 * the template (frozen) instead of following the size of its calculated content. XML:
 * {@code <PolyBlockAttr freezeWidth="false" freezeHeight="false"/>}.
 */
public class PolyBlockAttr implements XMLable {

    private boolean freezeWidth;
    private boolean freezeHeight;

    /** Whether the block keeps its template width. */
    public boolean isFreezeWidth() {
        return freezeWidth;
    }

    /** Sets whether the block keeps its template width. */
    public void setFreezeWidth(boolean freezeWidth) {
        this.freezeWidth = freezeWidth;
    }

    /** Whether the block keeps its template height. */
    public boolean isFreezeHeight() {
        return freezeHeight;
    }

    /** Sets whether the block keeps its template height. */
    public void setFreezeHeight(boolean freezeHeight) {
        this.freezeHeight = freezeHeight;
    }

    /** Reads the two flags from the element's attributes. */
    public void readXML(XMLableReader reader) {
        // Only the element's attributes carry the flags. A missing attribute reads as false, the
        // same as a new object.
        if (reader.isAttr()) {
            freezeWidth = reader.getAttrAsBoolean("freezeWidth", false);
            freezeHeight = reader.getAttrAsBoolean("freezeHeight", false);
        }
    }

    /** Writes the element described in the class comment. */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PolyBlockAttr").attr("freezeWidth", freezeWidth).attr("freezeHeight", freezeHeight).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both fields are primitives, so this shallow copy is a full copy.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PolyBlockAttr && ((PolyBlockAttr) o).freezeWidth == freezeWidth
                && ((PolyBlockAttr) o).freezeHeight == freezeHeight;
    }

    @Override
    public int hashCode() {
        // Each combination of the two flags gets its own code from 0 to 3. For example, only the
        // width frozen gives 2. This agrees with equals, which compares just these flags.
        return (freezeWidth ? 2 : 0) + (freezeHeight ? 1 : 0);
    }
}
