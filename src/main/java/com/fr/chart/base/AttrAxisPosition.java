/*
 * Records which value axis a series is plotted against. XML stores it under the enum constant's
 * name, and the web chart receives the word right or left.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The series attribute that puts a series on the left or the right value axis.
 */
public class AttrAxisPosition extends DataSeriesCondition {

    private static final long serialVersionUID = 1L;

    private ChartAxisPosition axisPosition = ChartAxisPosition.AXIS_LEFT;

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(ChartAxisPosition axisPosition) {
        this.axisPosition = axisPosition;
    }

    public ChartAxisPosition getAxisPosition() {
        return axisPosition;
    }

    public String getConditionType() {
        return "AttrAxisPosition";
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // Anything other than AXIS_RIGHT, including any further constant of the enum, is sent as
        // left.
        jo.put("axisPosition", axisPosition == ChartAxisPosition.AXIS_RIGHT ? "right" : "left");
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "AttrAxisPosition".equals(reader.getTagName())) {
            // The attribute holds the constant's name. An absent attribute, or any text other than
            // the name of AXIS_RIGHT, falls back to AXIS_LEFT, so reading never fails on an
            // unknown value.
            String value = reader.getAttrAsString("axisPosition", ChartAxisPosition.AXIS_LEFT.name());
            axisPosition = ChartAxisPosition.AXIS_RIGHT.name().equals(value)
                    ? ChartAxisPosition.AXIS_RIGHT : ChartAxisPosition.AXIS_LEFT;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AttrAxisPosition").attr("axisPosition", axisPosition.name()).end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrAxisPosition && ComparatorUtils.equals(((AttrAxisPosition) o).axisPosition, axisPosition);
    }

    public int hashCode() {
        // The hash follows the single field that equals compares, so equal attributes hash alike.
        return axisPosition.hashCode();
    }
}
