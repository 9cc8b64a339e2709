package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A bubble series of a report definition: its name and the x, y and size of its bubbles, each a
 * text, a formula or a cell reference. Written as &lt;BubbleSeriesValue&gt; with one child per value.
 */
public class BubbleSeriesValue implements BaseBubbleSeriesValue, XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "BubbleSeriesValue";
    private static final String[] TAGS = {"SeriesName", "SeriesX", "SeriesY", "SeriesSize"};

    /* name, x, y, size */
    private Object[] values = new Object[4];

    public BubbleSeriesValue() {
    }

    public BubbleSeriesValue(Object name, Object x, Object y, Object size) {
        // The arguments go into the slots in TAGS order.
        values = new Object[]{name, x, y, size};
    }

    public Object getBubbleSereisName() {
        return values[0];
    }

    public Object getBubbleSeriesX() {
        return values[1];
    }

    public Object getBubbleSeriesY() {
        return values[2];
    }

    public Object getBubbleSeriesSize() {
        return values[3];
    }

    /**
     * Shifts the cell references of the four values after rows or columns were inserted or deleted.
     *
     * @param mod the insert or delete
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // Null slots are skipped; every other slot is replaced by what mod_object returns.
                values[i] = mod.mod_object(values[i]);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Called once per element; each child with a known tag fills one slot, and unknown tags
        // are ignored.
        readValue(reader, TAGS, values);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeValues(writer, TAGS, values);
        writer.end();
    }

    /**
     * Reads the child value whose tag is one of the tags into the value of the same index.
     */
    static void readValue(XMLableReader reader, String[] tags, final Object[] values) {
        // Also called for the element itself, which carries no value.
        if (!reader.isChildNode()) {
            return;
        }
        // The index in TAGS is the slot in values, so reordering TAGS changes which slot a tag
        // fills.
        final int index = Arrays.asList(tags).indexOf(reader.getTagName());
        if (index >= 0) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only the O child holds the value; other children are ignored.
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        values[index] = GeneralXMLTools.readObject(r);
                    }
                }
            });
        }
    }

    static void writeValues(XMLPrintWriter writer, String[] tags, Object[] values) {
        for (int i = 0; i < tags.length; i++) {
            // Null slots are not written, so after reading they are null again.
            if (values[i] != null) {
                writer.startTAG(tags[i]);
                GeneralXMLTools.writeObject(writer, values[i]);
                writer.end();
            }
        }
    }

    static Object[] cloneValues(Object[] values) throws CloneNotSupportedException {
        // The array copy is shallow: FCloneable entries are then cloned, and other entries stay
        // shared.
        Object[] copy = values.clone();
        for (int i = 0; i < copy.length; i++) {
            if (copy[i] instanceof FCloneable) {
                copy[i] = ((FCloneable) copy[i]).clone();
            }
        }
        return copy;
    }

    public Object clone() throws CloneNotSupportedException {
        BubbleSeriesValue cloned = (BubbleSeriesValue) super.clone();
        cloned.values = cloneValues(values);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof BubbleSeriesValue && ComparatorUtils.equals(((BubbleSeriesValue) obj).values, values);
    }

    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
