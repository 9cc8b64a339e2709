package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.Widget;
import com.fr.base.TemplateUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.page.PageNavi;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A toolbar of the report page: its widgets, in order, at the top or the bottom of the page.
 */
public class ToolBarManager implements XMLable {

    /** The toolbar is above the report. */
    public static final String TOP = "top";
    /** The toolbar is below the report. */
    public static final String BOTTOM = "bottom";

    private String position = TOP;
    private List<Widget> widgets = new ArrayList<Widget>();

    /**
     * The toolbar of the paged page when the template and the server name none: first,
     * previous, the page number, next, last page, and export.
     *
     * @return the toolbar
     */
    public static ToolBarManager createDefaultToolBar() {
        ToolBarManager manager = new ToolBarManager();
        // The order added here is the order of the widgets on the bar.
        manager.addWidget(scriptButton("FirstPage", "first", "gotoFirstPage()"));
        manager.addWidget(scriptButton("PreviousPage", "previous", "gotoPreviousPage()"));
        manager.addWidget(new PageNavi());
        manager.addWidget(scriptButton("NextPage", "next", "gotoNextPage()"));
        manager.addWidget(scriptButton("LastPage", "last", "gotoLastPage()"));
        manager.addWidget(new Export());
        return manager;
    }

    /**
     * The toolbar of the analysis page when the template and the server name none: as the paged
     * page's, since the analysis page is cut into the same pages.
     *
     * @return the toolbar
     */
    public static ToolBarManager createDefaultViewToolBar() {
        // Each call builds a new toolbar, so a caller may change it without touching the paged
        // page's default.
        return createDefaultToolBar();
    }

    /**
     * The toolbar of the fill-in page when the template names none: submit, check and export.
     *
     * @return the toolbar
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        ToolBarManager manager = new ToolBarManager();
        manager.addWidget(scriptButton("Submit", "submit", "writeReport()"));
        manager.addWidget(scriptButton("Verify", "verify", "verifyReport()"));
        manager.addWidget(new Export());
        return manager;
    }

    /** A button whose click calls a method of the content panel. */
    private static Button scriptButton(String textKey, String icon, String call) {
        Button button = new Button(TemplateUtils.i18nTpl(textKey), icon);
        // The script calls the method on contentPane. For example, "FirstPage" runs
        // "contentPane.gotoFirstPage()".
        button.addListener(new Listener("click", new JavaScriptImpl("contentPane." + call)));
        return button;
    }

    /**
     * @param position TOP or BOTTOM
     */
    public void setPosition(String position) {
        // Any value other than BOTTOM, null included, becomes TOP. So position is never null,
        // which equals and hashCode rely on.
        this.position = BOTTOM.equals(position) ? BOTTOM : TOP;
    }

    /**
     * Adds a widget after the others.
     *
     * @param widget the widget
     */
    public void addWidget(Widget widget) {
        // Null widgets are dropped, so the loops over widgets need no null check.
        if (widget != null) {
            widgets.add(widget);
        }
    }

    /**
     * The toolbar as the page takes it: its "position" and the configurations of its widgets
     * ("items"); widgets that the request's device cannot run are left out of mobile pages.
     *
     * @param repo       the request's page data
     * @param calculator the page's calculator
     * @return the configuration
     * @throws JSONException when a value cannot be put
     */
    public JSONObject toJSONConfig(Repository repo, Calculator calculator) throws JSONException {
        JSONArray items = new JSONArray();
        // Without a device the request does not count as mobile, and every widget is kept.
        boolean mobile = repo.getDevice() != null && repo.getDevice().isMobile();
        for (Widget widget : widgets) {
            if (!mobile || widget.supportMobile()) {
                items.put(widget.createJSONConfig(repo, calculator, null));
            }
        }
        return new JSONObject().put("position", position).put("items", items);
    }

    /**
     * Reads the attribute position and the children Widget, each with an attribute class naming
     * the widget's class (which needs a no-argument constructor).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setPosition(reader.getAttrAsString("position", TOP));
        } else if ("Widget".equals(reader.getTagName())) {
            // A missing class attribute gives null, and Class.forName then throws. That, or any
            // failure to make or cast the widget, ends the read with IllegalArgumentException.
            String className = reader.getAttrAsString("class", null);
            try {
                addWidget(reader.readXMLObject((Widget) Class.forName(className).newInstance()));
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot make the widget " + className, e);
            }
        }
    }

    /**
     * Writes the position and the widgets; the caller opens and ends the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("position", position);
        for (Widget widget : widgets) {
            // The class name written here is the one readXML loads, so every widget class needs a
            // no-argument constructor to be read back.
            writer.startTAG("Widget").attr("class", widget.getClass().getName());
            widget.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ToolBarManager && position.equals(((ToolBarManager) obj).position)
                && widgets.equals(((ToolBarManager) obj).widgets);
    }

    public int hashCode() {
        // This uses the same two fields as equals, so equal toolbars hash alike.
        return position.hashCode() * 31 + widgets.hashCode();
    }

    /**
     * A copy with copies of the widgets.
     */
    public Object clone() throws CloneNotSupportedException {
        ToolBarManager cloned = (ToolBarManager) super.clone();
        // A new list of cloned widgets, so changing a widget of the copy leaves the original's
        // widgets alone.
        cloned.widgets = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            cloned.widgets.add((Widget) widget.clone());
        }
        return cloned;
    }
}
