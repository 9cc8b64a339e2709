package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * The roles that may not see a float element.
 */
public class FloatPrivilegeControl extends PrivilegeControl {

    public void writeXML(XMLPrintWriter writer) {
        // Unlike the row/column and sheet controls, this writes its own tag and no index.
        writer.startTAG("FloatPrivilegeControl");
        writeRoles(writer);
        writer.end();
    }
}
