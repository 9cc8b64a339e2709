package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A scatter series of a report definition: its name and the x and y of its points, each a text,
 * a formula or a cell reference. Written as &lt;ScatterSeriesValue&gt; with one child per value.
 */
public class ScatterSeriesValue implements BaseScatterSereisValue, XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ScatterSeriesValue";
    /**
     * The order must match values: index 0 is read and written as SeriesName, 1 as SeriesX and 2
     * as SeriesY.
     */
    private static final String[] TAGS = {"SeriesName", "SeriesX", "SeriesY"};

    /* name, x, y */
    private Object[] values = new Object[3];

    public ScatterSeriesValue() {
    }

    public ScatterSeriesValue(Object name, Object x, Object y) {
        // Replaces the default array, so values still holds exactly three entries in name, x, y
        // order.
        values = new Object[]{name, x, y};
    }

    public Object getScatterSeriesName() {
        return values[0];
    }

    public Object getScatterSeriesX() {
        return values[1];
    }

    public Object getScatterSeriesY() {
        return values[2];
    }

    public void readXML(XMLableReader reader) {
        BubbleSeriesValue.readValue(reader, TAGS, values);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        BubbleSeriesValue.writeValues(writer, TAGS, values);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the reference; without the new array the clone and the original
        // would share one values array.
        ScatterSeriesValue cloned = (ScatterSeriesValue) super.clone();
        cloned.values = BubbleSeriesValue.cloneValues(values);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ScatterSeriesValue && ComparatorUtils.equals(((ScatterSeriesValue) obj).values, values);
    }

    public int hashCode() {
        // Hashes the three values in order; a null value counts as 0.
        return Arrays.hashCode(values);
    }
}
