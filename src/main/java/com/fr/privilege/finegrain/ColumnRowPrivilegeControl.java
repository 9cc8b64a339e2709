/*
 * Adds a row or column index to the roles of a privilege control; it is written as the index
 * attribute of a PrivilegeControl element whose Invisible children carry the roles. readXML takes
 * the index from the attributes and hands child nodes to the base reader.
 */
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The roles that may not see a row or a column, with its index (-1 when not given).
 */
public class ColumnRowPrivilegeControl extends PrivilegeControl {

    private int index = -1;

    public ColumnRowPrivilegeControl() {
    }

    public ColumnRowPrivilegeControl(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            index = reader.getAttrAsInt("index", -1);
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeControl").attr("index", index);
        writeRoles(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        // The base check of same class and roles runs first, so the cast cannot fail.
        return super.equals(o) && index == ((ColumnRowPrivilegeControl) o).index;
    }

    public int hashCode() {
        return super.hashCode() * 31 + index;
    }
}
