package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * What a template (or the server, for all templates) sets for the page of one way of showing a
 * report: its toolbars and the listeners of the page's events.
 */
public abstract class WebContent implements XMLable {

    /**
     * Null means none set, which differs from an empty array. With null, writeXML writes no
     * ToolBars element, while an empty ToolBars element reads back as an empty array.
     */
    private ToolBarManager[] toolBarManagers;
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * @return the toolbars, null when none are set (the page then takes the server's or the default)
     */
    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    /**
     * @param toolBarManagers the toolbars, null for none set
     */
    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    /**
     * Adds a listener of the page's events.
     *
     * @param listener the listener
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The listeners of the page's events as the page takes them.
     *
     * @param repo the request's page data
     * @return the listeners, null when there are none
     * @throws JSONException when a value cannot be put
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Listener listener : listeners) {
            JSONObject jo = listener.createJSON(repo);
            if (jo != null) {
                ja.put(jo);
            }
        }
        // Empty gives null instead of an empty array, also when every listener's createJSON
        // returned null.
        return ja.length() == 0 ? null : ja;
    }

    /**
     * Reads the children ToolBars (with ToolBarManager children) and Listener; kinds of page
     * read their own attributes and children after calling this.
     */
    public void readXML(XMLableReader reader) {
        // Attributes belong to the subclasses, so only child elements are read here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ToolBars".equals(tag)) {
            // The list is final because the anonymous reader below fills it.
            final List<ToolBarManager> list = new ArrayList<ToolBarManager>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "ToolBarManager".equals(r.getTagName())) {
                        list.add(r.readXMLObject(new ToolBarManager()));
                    }
                }
            });
            // A ToolBars element replaces toolbars read before rather than adding to them.
            // Listener elements, by contrast, are each added.
            toolBarManagers = list.toArray(new ToolBarManager[list.size()]);
        } else if ("Listener".equals(tag)) {
            addListener(reader.readXMLObject(new Listener()));
        }
    }

    /**
     * Writes the toolbars and listeners; the caller opens and ends the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (toolBarManagers != null) {
            writer.startTAG("ToolBars");
            for (ToolBarManager manager : toolBarManagers) {
                writer.startTAG("ToolBarManager");
                manager.writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        for (Listener listener : listeners) {
            writer.startTAG("Listener");
            listener.writeXML(writer);
            writer.end();
        }
    }

    /**
     * A copy with copies of the toolbars and listeners.
     */
    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        // Null stays null in the copy, since super.clone already copied the field.
        if (toolBarManagers != null) {
            cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < toolBarManagers.length; i++) {
                cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
        }
        // Without a fresh list, the copy would share and change the original's listeners.
        cloned.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            cloned.listeners.add((Listener) listener.clone());
        }
        return cloned;
    }
}
