package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor that uploads files into a cell (kept as attachments); it may take several files,
 * of the kinds its accepted types name (all kinds when none).
 */
public class MultiFileEditor extends FieldEditor {

    private String accept;

    /**
     * @return "multifile"
     */
    public String getXType() {
        return "multifile";
    }

    /**
     * The widget's configuration with the accepted file types.
     */
    public com.fr.json.JSONObject createJSONConfig(com.fr.stable.web.Repository repo, com.fr.script.Calculator calculator,
                                                  com.fr.stable.core.NodeVisitor nodeVisitor) throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        if (accept != null) {
            jo.put("accept", accept);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            accept = reader.getAttrAsString("accept", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (accept != null) {
            writer.startTAG("FileAttr").attr("accept", accept).end();
        }
    }
}
