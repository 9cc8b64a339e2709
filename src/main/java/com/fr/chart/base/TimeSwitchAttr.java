package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * One step of a date axis that changes its unit as it is zoomed: once a main tick spans at least
 * {@link #getTime()} units, the labels are shown in {@link #getUnit()} (a date grain such as the
 * axis's main type). Kept as &lt;singleTimeSwitch time unit/&gt;; readXML reads the element the
 * reader is on.
 */
public class TimeSwitchAttr implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "singleTimeSwitch";

    /**
     * The defaults match those of readXML, so missing attributes read back as a new object would
     * be.
     */
    private double time = 1;
    private int unit = 1;

    public TimeSwitchAttr() {
    }

    public double getTime() {
        return time;
    }

    public int getUnit() {
        return unit;
    }

    public void readXML(XMLableReader reader) {
        // Reads only when on a singleTimeSwitch element. On any other element the current values
        // stay.
        if (XML_TAG.equals(reader.getTagName())) {
            time = reader.getAttrAsDouble("time", 1);
            unit = reader.getAttrAsInt("unit", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("time", time).attr("unit", unit).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: both fields are primitives.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TimeSwitchAttr && ((TimeSwitchAttr) o).time == time && ((TimeSwitchAttr) o).unit == unit;
    }

    public int hashCode() {
        // Built from the two fields equals compares.
        return Double.valueOf(time).hashCode() * 31 + unit;
    }
}
