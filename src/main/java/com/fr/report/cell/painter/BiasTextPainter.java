package com.fr.report.cell.painter;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value of texts parted by diagonal lines (a header cell for both a row and a column):
 * its text holds the parts separated by '|', from the bottom-left part to the top-right one.
 */
public class BiasTextPainter implements XMLable {
    private String text = "";

    public BiasTextPainter() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes "", so text is never null and hashCode and writeXML can use it directly.
        this.text = text == null ? "" : text;
    }

    public void readXML(XMLableReader reader) {
        // The text comes from the element's attribute. Child nodes are ignored.
        if (reader.isAttr()) {
            setText(reader.getAttrAsString("text", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("text", text);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because the only field is a String.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof BiasTextPainter && ComparatorUtils.equals(text, ((BiasTextPainter) o).text);
    }

    public int hashCode() {
        return text.hashCode();
    }
}
