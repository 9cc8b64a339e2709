package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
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
    public JSONObject createJSONConfig(Repository repo, Calculator calculator,
                                                  NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        // Without the key, all kinds of file are taken.
        if (accept != null) {
            jo.put("accept", accept);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each call sees one child. Super handles the widget's own tags and this one handles
        // FileAttr.
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            accept = reader.getAttrAsString("accept", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written only when set, so a reload without FileAttr leaves accept null again.
        if (accept != null) {
            writer.startTAG("FileAttr").attr("accept", accept).end();
        }
    }
}
