/*
 * Holds an ordered list of trend lines for one series. readXML adds one line for each matching
 * child tag, in file order. writeXML writes the lines back in list order inside this class's tag.
 * toJSONObject sends each line's inner line as the array "trendLines". clone gives the copy its
 * own list of cloned lines.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The series attribute that draws trend lines through a series; each line is shown in the
 * legend after the series.
 */
public class AttrTrendLine extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrTrendLine";

    /**
     * Starts empty, so a series with no trend-line tags draws none.
     */
    private List<ConditionTrendLine> lines = new ArrayList<ConditionTrendLine>();

    /**
     * @return the number of trend lines
     */
    public int size() {
        return lines.size();
    }

    /**
     * @param index the position
     * @return the trend line at a position
     */
    public ConditionTrendLine get(int index) {
        // The index must be from 0 to size() - 1; otherwise List.get throws.
        return lines.get(index);
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONArray array = new JSONArray();
        for (ConditionTrendLine l : lines) {
            // The entries keep the list's order, so the page receives the lines in file order.
            array.put(l.getLine().toJSONObject());
        }
        JSONObject jo = new JSONObject();
        jo.put("trendLines", array);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements with the trend-line tag are added; this class's own tag and other
        // tags add nothing.
        if (reader.isChildNode() && ConditionTrendLine.XML_TAG.equals(reader.getTagName())) {
            lines.add(reader.readXMLObject(new ConditionTrendLine()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (ConditionTrendLine l : lines) {
            l.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrTrendLine cloned = (AttrTrendLine) super.clone();
        // super.clone shares the list with the original; a new list of cloned lines means that
        // edits to the copy leave the original unchanged.
        cloned.lines = new ArrayList<ConditionTrendLine>();
        for (ConditionTrendLine l : lines) {
            cloned.lines.add((ConditionTrendLine) l.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof AttrTrendLine && ComparatorUtils.equals(((AttrTrendLine) o).lines, lines);
    }

    public int hashCode() {
        // Equal lists have equal sizes, so this agrees with equals. Two attributes with two
        // different lines each both hash to 2.
        return lines.size();
    }
}
