package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A control of the web page (a button of the toolbar, an editor in a cell ...). The page's
 * script library builds it from the JSON configuration that {@link #createJSONConfig} gives:
 * its kind ({@link #getXType()}), name, state and the listeners of its events.
 */
public abstract class Widget implements XMLable {

    private String widgetName;
    private boolean visible = true;
    private boolean enabled = true;
    // whether a chart of the report reads this widget's value (the page then redraws the chart
    // when the value changes)
    private boolean chartRelated;
    /**
     * Holds only the template's listeners. Listeners that kinds add in createListeners are never
     * stored, so XML, equals and clone see only these.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * @return the kind of control, by which the page's library builds it
     */
    public abstract String getXType();

    /**
     * @return the name by which formulas and scripts address the widget, null when unnamed
     */
    public String getWidgetName() {
        return widgetName;
    }

    /**
     * @param widgetName the name by which formulas and scripts address the widget
     */
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    /**
     * @param chartRelated whether a chart of the report depends on the widget's value
     */
    public void setChartRelated(boolean chartRelated) {
        this.chartRelated = chartRelated;
    }

    /**
     * @return whether the widget is shown
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param enabled whether the widget can be used
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return whether the widget edits a value; false for buttons and labels
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * The value the page's control starts with for a cell's value: the result of a formula;
     * numbers, booleans and texts as they are; anything else as its text; nothing as "". A
     * widget that shows values through the calculation (a dictionary) maps them there.
     *
     * @param value      the cell's value
     * @param calculator the calculation of the page
     * @return the value for the control's configuration
     */
    public Object value2Config(Object value, CalculatorProvider calculator) {
        // A formula gives way to its result first, so a formula that yields nothing also gives "".
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        // Primitive.NULL counts as no value.
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        // These kinds go into the JSON as they are. Anything else, such as a Date, becomes its
        // toString text.
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    /**
     * Draws the widget holding a value as it is printed: a framed box of the cell's size with the
     * value as text (formatted and in the font of the cell's style).
     *
     * @param value  the value
     * @param width  the width in pixels
     * @param height the height in pixels
     * @param style  the cell's style, may be null
     * @return the image, null when the size is empty
     */
    public BufferedImage toImage(Object value, int width, int height, Style style) {
        // BufferedImage does not accept a zero or negative size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.GRAY);
            // The frame is drawn one pixel less than the size, so its right and bottom edges fall
            // inside the image.
            g.drawRect(0, 0, width - 1, height - 1);
            String text = Style.valueToText(value, style == null ? null : style.getFormat());
            if (text != null && text.length() > 0) {
                if (style != null && style.getFRFont() != null) {
                    g.setFont(style.getFRFont());
                }
                FontMetrics fm = g.getFontMetrics();
                g.setColor(Color.BLACK);
                // The baseline centres the text. For height 20, ascent 12 and descent 3, y =
                // (20+12-3)/2 = 14, so the glyphs span 2..17 around the middle, 9.5. An x of 2
                // keeps the text off the frame.
                g.drawString(text, 2, (height + fm.getAscent() - fm.getDescent()) / 2);
            }
        } finally {
            // Disposed in finally, so the graphics are released even when drawing throws.
            g.dispose();
        }
        return image;
    }

    /**
     * @return whether the widget runs on the mobile pages
     */
    public boolean supportMobile() {
        return true;
    }

    /**
     * Adds a listener that the template gives the widget.
     *
     * @param listener the listener
     */
    public void addListener(Listener listener) {
        // Nulls are ignored, so a Listener element that reads as null adds nothing.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * @return how many listeners the template gives the widget
     */
    public int getListenerSize() {
        return listeners.size();
    }

    /**
     * @param index the index, from 0
     * @return the template's listener at the index
     */
    public Listener getListener(int index) {
        return listeners.get(index);
    }

    /**
     * The listeners that the page's widget gets: those of the template; kinds of widget add
     * their own after them.
     *
     * @param repo the request's page data
     * @return the listeners
     */
    public Listener[] createListeners(Repository repo) {
        // A new array each call, so kinds can append their own without changing the stored list.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    /**
     * The configuration from which the page's library builds the widget: "type", and when set
     * "widgetName", "invisible", "disabled" and "listeners".
     *
     * @param repo        the request's page data
     * @param calculator  the calculator of the page, for values given by formulas
     * @param nodeVisitor told of each widget configured, may be null
     * @return the configuration
     * @throws JSONException when a value cannot be put
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        // The visitor is told before the configuration is built, also for menu buttons and kept
        // widgets configured through this method.
        if (nodeVisitor != null) {
            nodeVisitor.visit(getXType(), this);
        }
        JSONObject jo = new JSONObject();
        jo.put("type", getXType());
        if (widgetName != null) {
            jo.put("widgetName", widgetName);
        }
        if (!visible) {
            jo.put("invisible", true);
        }
        if (!enabled) {
            jo.put("disabled", true);
        }
        // Set only through setChartRelated. readXML and writeXML do not carry it.
        if (chartRelated) {
            jo.put("chartRelated", true);
        }
        JSONArray ja = new JSONArray();
        for (Listener listener : createListeners(repo)) {
            // Null listeners, and those whose JSON is null, are skipped. "listeners" is left out
            // when none remain.
            JSONObject l = listener == null ? null : listener.createJSON(repo);
            if (l != null) {
                ja.put(l);
            }
        }
        if (ja.length() > 0) {
            jo.put("listeners", ja);
        }
        return jo;
    }

    /**
     * Reads the children WidgetName (attribute name), WidgetAttr (attributes invisible and
     * disabled) and Listener; kinds of widget read their own children after calling this.
     */
    public void readXML(XMLableReader reader) {
        // The call for the widget's own element does nothing. Child tags not matched here are left
        // for the kinds.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("WidgetName".equals(tag)) {
            widgetName = reader.getAttrAsString("name", null);
        } else if ("WidgetAttr".equals(tag)) {
            // Missing attributes mean visible and enabled, so every WidgetAttr sets both flags.
            visible = !reader.getAttrAsBoolean("invisible", false);
            enabled = !reader.getAttrAsBoolean("disabled", false);
        } else if ("Listener".equals(tag)) {
            addListener(reader.readXMLObject(new Listener()));
        }
    }

    /**
     * Writes the children that readXML reads, each only when it differs from the default;
     * kinds of widget write their own children after calling this.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (widgetName != null) {
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }
        // The element is written only when a flag differs from readXML's default.
        if (!visible || !enabled) {
            writer.startTAG("WidgetAttr");
            if (!visible) {
                writer.attr("invisible", true);
            }
            if (!enabled) {
                writer.attr("disabled", true);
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
     * Widgets of the same class with the same name, state and listeners are equal.
     */
    public boolean equals(Object obj) {
        // Classes are compared exactly, so a subclass never equals its parent class with the same
        // settings.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Widget other = (Widget) obj;
        return ComparatorUtils.equals(widgetName, other.widgetName) && visible == other.visible
                && enabled == other.enabled && listeners.equals(other.listeners);
    }

    public int hashCode() {
        // Uses only fields that equals compares, so equal widgets hash alike.
        return getClass().hashCode() * 31 + (widgetName == null ? 0 : widgetName.hashCode());
    }

    /**
     * A copy with copies of the listeners.
     */
    public Object clone() throws CloneNotSupportedException {
        Widget cloned = (Widget) super.clone();
        // A new list, else the clone would share the list and adding a listener to one would
        // change both.
        cloned.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            cloned.listeners.add((Listener) listener.clone());
        }
        return cloned;
    }
}
