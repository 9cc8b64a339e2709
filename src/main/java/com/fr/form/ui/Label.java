package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text shown in the page; its scripts may change the text (setText).
 */
public class Label extends Widget {

    /**
     * Written to XML and sent as "value" only when not null.
     */
    private String text;
    private boolean verticalCenter;

    /**
     * @return "label"
     */
    public String getXType() {
        return "label";
    }

    /**
     * @param verticalCenter whether the text is centred vertically in the label's height
     */
    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    /**
     * Adds "value" and "verticalcenter" when set.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        if (text != null) {
            jo.put("value", text);
        }
        // Only true is sent, so a label without the key is not centred.
        if (verticalCenter) {
            jo.put("verticalcenter", true);
        }
        return jo;
    }

    /**
     * Reads the widget's children and LabelAttr (attributes text and verticalcenter).
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "LabelAttr".equals(reader.getTagName())) {
            // A LabelAttr without a text attribute leaves text null, so createJSONConfig then
            // sends no "value".
            text = reader.getAttrAsString("text", null);
            verticalCenter = reader.getAttrAsBoolean("verticalcenter", false);
        }
    }

    /**
     * Writes the widget's children and LabelAttr.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The element is left out when both attributes have their defaults, which readXML restores
        // when the element is missing.
        if (text != null || verticalCenter) {
            writer.startTAG("LabelAttr").attr("text", text);
            if (verticalCenter) {
                writer.attr("verticalcenter", true);
            }
            writer.end();
        }
    }
}
