package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor of dates: the page shows a calendar and writes the date in the editor's format
 * (yyyy-MM-dd unless set).
 */
public class DateEditor extends FieldEditor {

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
    public com.fr.json.JSONObject createJSONConfig(com.fr.stable.web.Repository repo, com.fr.script.Calculator calculator,
                                                  com.fr.stable.core.NodeVisitor nodeVisitor) throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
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
        writer.startTAG("DateAttr").attr("format", format).end();
    }
}
