package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.file.EnvXMLFileHolder;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The widgets kept on the server by name (widgets.xml of the environment's resources), so that
 * many cells can use the same configured widget: each "Widget" element names the widget
 * ("name") and its class ("class"), and holds its settings.
 */
public class WidgetManager extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "widgets.xml";

    /**
     * One manager per environment, made by the holder.
     */
    private static final EnvXMLFileHolder<WidgetManager> HOLDER = new EnvXMLFileHolder<WidgetManager>(WidgetManager::new);

    /**
     * Insertion order keeps the file's order, so writeXML writes the widgets as they were read.
     */
    private final Map<String, WidgetConfig> configs = new LinkedHashMap<String, WidgetConfig>();

    /**
     * @return the widgets of the current environment, read from its widgets.xml on first use
     */
    public static WidgetManager getInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @return the widget kept under the name, null when there is none
     */
    public synchronized WidgetConfig getWidgetConfig(String name) {
        return configs.get(name);
    }

    public synchronized void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            String className = reader.getAttrAsString("class", null);
            // Elements without a name or a class are skipped without a log.
            if (name == null || className == null) {
                return;
            }
            try {
                // Needs an accessible no-argument constructor. A class that is not a Widget fails
                // the cast. Either failure is logged and skips only this element.
                Widget widget = (Widget) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
                reader.readXMLObject(widget);
                // A later element with the same name replaces the earlier one.
                configs.put(name, new WidgetConfig(widget));
            } catch (Exception e) {
                FRContext.getLogger().error("Cannot make the widget " + name + " of class " + className + ": " + e.getMessage(), e);
            }
        }
    }

    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetManager");
        for (Map.Entry<String, WidgetConfig> e : configs.entrySet()) {
            Widget widget = e.getValue().getWidget();
            // The class attribute is what readXML needs to rebuild the widget.
            writer.startTAG("Widget").attr("name", e.getKey()).attr("class", widget.getClass().getName());
            widget.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone shares configs with this manager.
        return super.clone();
    }
}
