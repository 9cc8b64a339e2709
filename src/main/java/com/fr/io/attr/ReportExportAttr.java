/*
 * Carries a template's Excel export settings and moves them to and from XML. writeXML nests one
 * ExcelExportAttr element inside ReportExportAttr, and readXML reads the fields back from that
 * child element. A password is written only when it is set, so a null password stays null after a
 * round trip.
 */
package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The export settings of a template: the password that opens an exported Excel file, the one that
 * protects its sheets from changes, and whether rows and columns hidden in the report are
 * exported hidden.
 */
public class ReportExportAttr implements XMLable, Cloneable {

    private String excelPassword;
    private String writeProtectPassword;
    /**
     * Defaults to true, and readXML also reads a missing "exportHidden" attribute as true.
     */
    private boolean exportHiddenRowColumn = true;

    public String getExcelPassword() {
        return excelPassword;
    }

    public String getWriteProtectPassword() {
        return writeProtectPassword;
    }

    public boolean isExportHiddenRowColumn() {
        return exportHiddenRowColumn;
    }

    public void readXML(XMLableReader reader) {
        // Any other element leaves all three fields unchanged.
        if (reader.isChildNode() && "ExcelExportAttr".equals(reader.getTagName())) {
            excelPassword = reader.getAttrAsString("password", null);
            writeProtectPassword = reader.getAttrAsString("writePassword", null);
            exportHiddenRowColumn = reader.getAttrAsBoolean("exportHidden", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportExportAttr");
        writer.startTAG("ExcelExportAttr").attr("exportHidden", exportHiddenRowColumn);
        if (excelPassword != null) {
            writer.attr("password", excelPassword);
        }
        if (writeProtectPassword != null) {
            writer.attr("writePassword", writeProtectPassword);
        }
        // The first end closes ExcelExportAttr and the second closes ReportExportAttr, so every
        // attribute must be set before them.
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof ReportExportAttr
                && ComparatorUtils.equals(excelPassword, ((ReportExportAttr) o).excelPassword)
                && ComparatorUtils.equals(writeProtectPassword, ((ReportExportAttr) o).writeProtectPassword)
                && exportHiddenRowColumn == ((ReportExportAttr) o).exportHiddenRowColumn;
    }

    public int hashCode() {
        // Hashes only the open password; objects that are equal still share a hash, since equals
        // compares that password too.
        return excelPassword == null ? 0 : excelPassword.hashCode();
    }
}
