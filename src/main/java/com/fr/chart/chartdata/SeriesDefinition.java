/*
 * Stores a series' name and value as two plain objects. writeXML puts each non-null one, through
 * GeneralXMLTools, in its own child tag inside the element. readXML is called once per child of
 * that element and takes the object from the O element inside SeriesName or SeriesValue. clone
 * deep-copies a value only when it is FCloneable and otherwise shares the same object with the
 * copy.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A series of a report data definition: its name and its value, each a text, a formula or a
 * cell reference. Written as &lt;SeriesDefinition&gt; with &lt;SeriesName&gt; and &lt;SeriesValue&gt; children.
 */
public class SeriesDefinition implements BaseSeriesDefinition, XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "SeriesDefinition";

    private Object seriesName;
    private Object value;

    public SeriesDefinition() {
    }

    public SeriesDefinition(Object seriesName, Object value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads the name and the value from the children of the element.
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        // Only child elements carry data, so the call for the element itself and its attributes
        // returns at once.
        if (!reader.isChildNode()) {
            return;
        }
        // Final so the anonymous reader below can tell which of the two children it sits in; a
        // child with any other tag is skipped.
        final String tagName = reader.getTagName();
        if ("SeriesName".equals(tagName) || "SeriesValue".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only an O element inside SeriesName or SeriesValue is read; any other
                    // content of those children is ignored.
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        if ("SeriesName".equals(tagName)) {
                            seriesName = GeneralXMLTools.readObject(r);
                        } else {
                            value = GeneralXMLTools.readObject(r);
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the element with its name and value.
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeValue(writer, "SeriesName", seriesName);
        writeValue(writer, "SeriesValue", value);
        writer.end();
    }

    /**
     * A null object writes no tag at all, so after reading it back, readXML leaves that field
     * null.
     */
    private static void writeValue(XMLPrintWriter writer, String tag, Object obj) {
        if (obj != null) {
            writer.startTAG(tag);
            GeneralXMLTools.writeObject(writer, obj);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        if (seriesName instanceof FCloneable) {
            cloned.seriesName = ((FCloneable) seriesName).clone();
        }
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof SeriesDefinition
                && ComparatorUtils.equals(((SeriesDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((SeriesDefinition) obj).value, value);
    }

    /**
     * The name's hash times 31 plus the value's hash, with null counting as 0; for example, hashes
     * 2 and 5 give 67.
     */
    public int hashCode() {
        return (seriesName == null ? 0 : seriesName.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
    }
}
