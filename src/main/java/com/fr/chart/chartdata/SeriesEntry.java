package com.fr.chart.chartdata;

import com.fr.chart.base.ChartUtils;
import com.fr.stable.xml.XMLableReader;

/**
 * A series in the old file form: a &lt;SeriesEntry&gt; element inside &lt;SeriesList&gt;, whose
 * name and value are attributes. It is read into a series definition, and saved as one.
 */
public class SeriesEntry extends SeriesDefinition {
    private static final long serialVersionUID = 1L;

    /**
     * Reads the "name" and "value" attributes (texts or formulas), and the children of the new
     * form if any.
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        // An attribute missing from the element leaves its field unchanged.
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                setSeriesName(ChartUtils.string2FormulaStr(name));
            }
            String value = reader.getAttrAsString("value", null);
            if (value != null) {
                setValue(ChartUtils.string2FormulaStr(value));
            }
        }
        // Children of the new form are read as well; the parent ignores attribute nodes. Saving
        // uses the parent's writeXML, so the file gets a SeriesDefinition element.
        super.readXML(reader);
    }
}
