package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The printers that the page's print clients offer for a template, by name.
 */
public class Printer implements XMLable {

    /**
     * Names are unique and kept in the order first added.
     */
    private List<String> printers = new ArrayList<String>();

    /**
     * Adds a printer's name.
     *
     * @param name the name
     */
    public void addPrinter(String name) {
        // Null and repeated names are dropped, so each name appears once however often it is added
        // or read.
        if (name != null && !printers.contains(name)) {
            printers.add(name);
        }
    }

    /**
     * Reads the children PrinterName (attribute name).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "PrinterName".equals(reader.getTagName())) {
            // A child without a name attribute gives null, which addPrinter drops.
            addPrinter(reader.getAttrAsString("name", null));
        }
    }

    /**
     * Writes a PrinterName per printer; the caller opens and ends the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (String name : printers) {
            writer.startTAG("PrinterName").attr("name", name).end();
        }
    }

    /**
     * A copy with its own list.
     */
    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // Without its own list, the copy and the original would change one shared list.
        cloned.printers = new ArrayList<String>(printers);
        return cloned;
    }
}
