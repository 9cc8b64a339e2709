/*
 * Keeps a data dictionary read from and written to a "Dictionary" XML child, and turns the items
 * that createJSONData returns into tree nodes for a page that fills in offline. Each item's
 * "value" becomes a node's "id" and its "text" the node's text, so the tree has one flat level of
 * leaves. Cloning gives the copy its own dictionary.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * A widget that chooses values from a tree; its nodes come from a data dictionary.
 */
public class TreeEditor extends FieldEditor implements DictionaryContainer {

    private Dictionary dictionary;

    public String getXType() {
        return "treeeditor";
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * The nodes of the tree all at once (for a page that fills in offline): the dictionary's
     * choices as leaves {"id", "text", "isParent": false}.
     */
    public JSONArray loadDirectTreeData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req)
            throws JSONException {
        JSONArray items = createJSONData(sessionIDInfor, calculator, req);
        JSONArray nodes = new JSONArray();
        // For example, the item {"value": 3, "text": "A"} becomes the node {"id": 3, "text": "A",
        // "isParent": false}.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject node = new JSONObject();
            node.put("id", item.opt("value"));
            node.put("text", item.optString("text"));
            node.put("isParent", false);
            nodes.put(node);
        }
        return nodes;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            // An element that does not read as a Dictionary leaves the field as it was.
            if (x instanceof Dictionary) {
                dictionary = (Dictionary) x;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
    }

    public Object clone() throws CloneNotSupportedException {
        TreeEditor t = (TreeEditor) super.clone();
        // The copy gets its own dictionary, so a change to it leaves this editor's dictionary as
        // it is.
        if (dictionary != null) {
            t.dictionary = (Dictionary) dictionary.clone();
        }
        return t;
    }
}
