package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A trend line fitted through a series' values: its name (shown in the legend), the kind of
 * fit and how the line is drawn.
 */
public class TrendLine implements XMLable, FCloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TrendLine";

    /** A straight line by least squares. */
    public static final int LINEAR = 0;
    /** A polynomial of the given degree. */
    public static final int POLYNOMIAL = 1;
    /** A logarithmic curve. */
    public static final int LOG = 2;
    /** An exponential curve. */
    public static final int EXPONENT = 3;
    /** A power curve. */
    public static final int POWER = 4;
    /** The moving average over the given period. */
    public static final int MOVING_AVERAGE = 5;

    private String trendLineName = "";
    private int equation = LINEAR;
    /**
     * The degree for POLYNOMIAL, or the period for MOVING_AVERAGE.
     */
    private int degreeOrPeriod = 2;
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

    public String getTrendLineName() {
        return trendLineName;
    }

    /** @return the kind of fit, {@link #LINEAR} ... {@link #MOVING_AVERAGE} */
    public int getEquation() {
        return equation;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    /**
     * @return the line for the web chart
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        // The line style's JSON is the base object. The name, the kind of fit and the degree or
        // period are added to it.
        JSONObject jo = lineStyleInfo.toJSONObject();
        jo.put("name", trendLineName);
        jo.put("equation", equation);
        jo.put("degreeOrPeriod", degreeOrPeriod);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        String tagName = reader.getTagName();
        // The element's own attributes hold the name, the kind of fit and the degree or period.
        // Missing ones give "", LINEAR and 2, the same as the field defaults.
        if (XML_TAG.equals(tagName)) {
            trendLineName = reader.getAttrAsString("name", "");
            equation = reader.getAttrAsInt("equation", LINEAR);
            degreeOrPeriod = reader.getAttrAsInt("degreeOrPeriod", 2);
        } else if (LineStyleInfo.XML_TAG.equals(tagName)) {
            // The line style child is read into a fresh object, so anything missing takes the
            // defaults, not earlier values.
            lineStyleInfo = reader.readXMLObject(new LineStyleInfo());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attributes must be set before the child element is written, because the child opens
        // a new tag.
        writer.startTAG(XML_TAG).attr("name", trendLineName).attr("equation", equation)
                .attr("degreeOrPeriod", degreeOrPeriod);
        lineStyleInfo.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        TrendLine cloned = (TrendLine) super.clone();
        // The line style is copied, so editing the clone's colour or style leaves this line
        // unchanged.
        cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof TrendLine && ComparatorUtils.equals(((TrendLine) o).trendLineName, trendLineName)
                && ((TrendLine) o).equation == equation && ((TrendLine) o).degreeOrPeriod == degreeOrPeriod
                && ComparatorUtils.equals(((TrendLine) o).lineStyleInfo, lineStyleInfo);
    }

    public int hashCode() {
        // Uses only the kind of fit. That field is compared by equals, so equal lines hash alike.
        return equation;
    }
}
