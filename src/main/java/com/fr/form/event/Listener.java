package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A script that a widget of the web page runs on one of its events ("click", "afteredit" ...).
 * A listener with a target listens to the events of another object of the page (such as the
 * content panel's "afterload") in place of its widget's own.
 */
public class Listener implements XMLable {

    private String targetWidget;
    private String eventName;
    private JavaScript action;
    private boolean invokeOnce;

    /**
     * A listener without event or script, filled by readXML.
     */
    public Listener() {
    }

    /**
     * A listener of an event that has no script yet.
     *
     * @param eventName the event
     */
    public Listener(String eventName) {
        this.eventName = eventName;
    }

    /**
     * @param eventName the event of the widget
     * @param action    the script run on it
     */
    public Listener(String eventName, JavaScript action) {
        this(null, eventName, action, false);
    }

    /**
     * @param targetWidget the page object whose event is listened to, null for the widget's own
     * @param eventName    the event
     * @param action       the script run on it
     * @param invokeOnce   whether the script runs on the first time of the event only
     */
    public Listener(String targetWidget, String eventName, JavaScript action, boolean invokeOnce) {
        this.targetWidget = targetWidget;
        this.eventName = eventName;
        this.action = action;
        this.invokeOnce = invokeOnce;
    }

    /**
     * @return the script, null when there is none
     */
    public JavaScript getAction() {
        return action;
    }

    /**
     * The listener as the page's widgets take it: the event, the script as a function body run
     * with the widget as "this", and the target and once-only flag when set.
     *
     * @param repo the request's page data, for the script
     * @return the JSON, null when the listener has no event or script
     * @throws JSONException never for these values
     */
    public JSONObject createJSON(Repository repo) throws JSONException {
        // A listener without an event or a script is left out of the page and is not sent
        // half-filled.
        if (eventName == null || action == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        jo.put("eventName", eventName);
        // The page gets the handler as function text, and inside it the script can read the event
        // as e.
        jo.put("action", "function(e){" + action.createJS(repo) + "}");
        if (targetWidget != null) {
            jo.put("target", targetWidget);
        }
        if (invokeOnce) {
            jo.put("invokeOnce", true);
        }
        return jo;
    }

    /**
     * Reads the attributes event and target and the script child ("JavaScript" with a class
     * attribute naming the script's class).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            eventName = reader.getAttrAsString("event", eventName);
            targetWidget = reader.getAttrAsString("target", targetWidget);
            // Unlike event and target, "once" does not keep an earlier value: a missing attribute
            // always resets it to false.
            invokeOnce = reader.getAttrAsBoolean("once", false);
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            // A JavaScript child without a class attribute is skipped, and any script already read
            // stays.
            String className = reader.getAttrAsString("class", null);
            if (className == null) {
                return;
            }
            try {
                // The class needs an accessible no-argument constructor and must be a JavaScript.
                // An unknown class, a failed construction or a wrong type stops the read with an
                // IllegalArgumentException naming the class.
                JavaScript js = (JavaScript) Class.forName(className).newInstance();
                reader.readXMLObject(js);
                action = js;
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot make the script " + className, e);
            }
        }
    }

    /**
     * Writes the attributes and the script; the caller opens and ends the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("event", eventName);
        if (targetWidget != null) {
            writer.attr("target", targetWidget);
        }
        if (invokeOnce) {
            writer.attr("once", true);
        }
        if (action != null) {
            // The class name is stored so that readXML can make a script of the same type.
            writer.startTAG("JavaScript").attr("class", action.getClass().getName());
            action.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Listener)) {
            return false;
        }
        Listener other = (Listener) obj;
        return ComparatorUtils.equals(eventName, other.eventName)
                && ComparatorUtils.equals(targetWidget, other.targetWidget)
                && ComparatorUtils.equals(action, other.action)
                && invokeOnce == other.invokeOnce;
    }

    public int hashCode() {
        // Target and the once flag are left out of the hash. Equal listeners still hash alike,
        // because equals compares all four fields.
        return (eventName == null ? 0 : eventName.hashCode()) * 31 + (action == null ? 0 : action.hashCode());
    }

    /**
     * A copy with a copy of the script.
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the script is copied anew, so changing the copy's script leaves this listener's
        // script as it is.
        Listener cloned = (Listener) super.clone();
        if (action != null) {
            cloned.action = (JavaScript) action.clone();
        }
        return cloned;
    }
}
