package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button of the web page: a text and an icon (a style class that the toolbar style sheet
 * gives an image, see {@link com.fr.base.IconManager}); what a click does is one of its listeners.
 */
public class Button extends Widget {

    private String text;
    private String iconName;

    /**
     * A button without text or icon.
     */
    public Button() {
    }

    /**
     * @param text the text
     */
    public Button(String text) {
        this(text, null);
    }

    /**
     * @param text     the text
     * @param iconName the icon's style class, null for none
     */
    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    /**
     * @return "button"
     */
    public String getXType() {
        return "button";
    }

    /**
     * Adds "text" and "iconCls" to the widget's configuration.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        // A null text or icon is left out as a key and is not put as a null value.
        if (text != null) {
            jo.put("text", text);
        }
        if (iconName != null) {
            jo.put("iconCls", iconName);
        }
        return jo;
    }

    /**
     * Reads the widget's children and Text (the element's text) and IconName (attribute name).
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Text".equals(tag)) {
                // The text is the element's content. The icon is the "name" attribute of IconName,
                // and a missing attribute gives null, which means no icon.
                text = reader.getElementValue();
            } else if ("IconName".equals(tag)) {
                iconName = reader.getAttrAsString("name", null);
            }
        }
    }

    /**
     * Writes the widget's children, Text and IconName.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Each value is written only when it is set. A read of the saved widget then leaves an
        // absent value null, and the round trip keeps the button equal.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (iconName != null) {
            writer.startTAG("IconName").attr("name", iconName).end();
        }
    }

    public boolean equals(Object obj) {
        // Text and icon are compared on top of what the widget's own equals checks.
        return super.equals(obj) && ComparatorUtils.equals(text, ((Button) obj).text)
                && ComparatorUtils.equals(iconName, ((Button) obj).iconName);
    }

    public int hashCode() {
        // The icon is left out of the hash. This still holds up, because equal buttons always have
        // equal text.
        return super.hashCode() * 31 + (text == null ? 0 : text.hashCode());
    }
}
