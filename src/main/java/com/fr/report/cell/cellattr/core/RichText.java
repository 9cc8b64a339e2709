package com.fr.report.cell.cellattr.core;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value of formatted text. Its text may hold ${...} formulas, which are filled in when the
 * report is calculated; toString gives the text.
 */
public class RichText implements XMLable {
    /**
     * content is never null, because setContent turns null into "". hashCode and toString rely on
     * that.
     */
    private String content = "";

    public RichText() {
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String text = reader.getElementValue();
            setContent(text);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the text is written, as the element's text node. readXML reads it back from the
        // element value.
        writer.textNode(content);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is an immutable String.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof RichText && ComparatorUtils.equals(content, ((RichText) o).content);
    }

    public int hashCode() {
        return content.hashCode();
    }

    public String toString() {
        return content;
    }
}
