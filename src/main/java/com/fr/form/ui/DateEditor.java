package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor of dates: the page shows a calendar and writes the date in the editor's format
 * (yyyy-MM-dd unless set).
 */
public class DateEditor extends FieldEditor {

    /**
     * This default stays when no DateAttr is read or its format attribute is missing.
     */
    private String format = "yyyy-MM-dd";

    /**
     * @return "datetime"
     */
    public String getXType() {
        return "datetime";
    }

    /**
     * The widget's configuration with its date format.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator,
                                                  NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        // The format is always put, so the configuration has it even when it was never set.
        jo.put("format", format);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DateAttr".equals(reader.getTagName())) {
            format = reader.getAttrAsString("format", format);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // DateAttr is always written, so a saved editor always gets its format back exactly.
        writer.startTAG("DateAttr").attr("format", format).end();
    }
}
