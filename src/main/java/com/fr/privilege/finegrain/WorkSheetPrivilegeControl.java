package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * The roles that may not see a sheet.
 */
public class WorkSheetPrivilegeControl extends PrivilegeControl {

    public void writeXML(XMLPrintWriter writer) {
        // Same tag as the row/column control but without an index; reading it as one gives index
        // -1.
        writer.startTAG("PrivilegeControl");
        writeRoles(writer);
        writer.end();
    }
}
