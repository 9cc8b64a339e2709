/*
 * Holds a single TrendLine so it can be saved inside its own element, read back, deep-copied and
 * compared as one unit, delegating all of that work to the line.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One trend line of a series' trend line attribute.
 */
public class ConditionTrendLine implements XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ConditionTrendLine";

    private TrendLine line = new TrendLine();

    public TrendLine getLine() {
        return line;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && TrendLine.XML_TAG.equals(reader.getTagName())) {
            // Only a TrendLine child element is read, and a fresh line replaces the current one,
            // so a file without that child keeps the default line.
            line = reader.readXMLObject(new TrendLine());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        line.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionTrendLine cloned = (ConditionTrendLine) super.clone();
        // The line is copied too, so edits to the clone's line never reach this one.
        cloned.line = (TrendLine) line.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ConditionTrendLine && ComparatorUtils.equals(((ConditionTrendLine) o).line, line);
    }

    public int hashCode() {
        return line.hashCode();
    }
}
