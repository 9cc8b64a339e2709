package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell's widget given by the name of a widget kept on the server ({@link WidgetManager}); the
 * page gets the kept widget's configuration.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    /**
     * @return the name of the kept widget
     */
    public String getName() {
        return name;
    }

    /**
     * @return "name"
     */
    public String getXType() {
        return "name";
    }

    /**
     * The configuration of the kept widget; the widget's own when none is kept under the name.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        // This lookup is made on every configuration. toWidget gives a copy, so this cell never
        // changes the kept widget.
        WidgetConfig config = WidgetManager.getInstance().getWidgetConfig(name);
        if (config == null) {
            return super.createJSONConfig(repo, calculator, nodeVisitor);
        }
        JSONObject jo = config.toWidget().createJSONConfig(repo, calculator, nodeVisitor);
        // The cell's own name replaces the kept widget's, so scripts address this cell's widget.
        // When unnamed, the kept widget's name stays.
        if (getWidgetName() != null) {
            jo.put("widgetName", getWidgetName());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "NameAttr".equals(reader.getTagName())) {
            // A missing attribute keeps the current name.
            name = reader.getAttrAsString("name", name);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written even when name is null, unlike the optional attributes of other kinds.
        writer.startTAG("NameAttr").attr("name", name).end();
    }
}
