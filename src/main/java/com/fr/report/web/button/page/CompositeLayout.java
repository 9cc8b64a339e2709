package com.fr.report.web.button.page;

import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of a composite toolbar item laid out in a row, each with its width in pixels.
 */
public class CompositeLayout {

    private final int hgap;
    private final int vgap;
    /**
     * widgets and widths are parallel lists. The width at index i belongs to the widget at index
     * i, and addWidthWidget keeps both the same length.
     */
    private final List<Widget> widgets = new ArrayList<Widget>();
    private final List<Integer> widths = new ArrayList<Integer>();

    /**
     * @param hgap pixels between two widgets
     * @param vgap pixels above and below the widgets
     */
    public CompositeLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * Adds a widget after those added before.
     *
     * @param widget the widget
     * @param width  its width in pixels
     */
    public void addWidthWidget(Widget widget, int width) {
        widgets.add(widget);
        widths.add(Integer.valueOf(width));
    }

    /**
     * The layout as the page's library takes it: "type" horizontal, the gaps, and "items", each
     * with the widget's configuration ("el") and its "width".
     *
     * @param repo        the request's page data
     * @param calculator  the page's calculator
     * @param nodeVisitor told of each widget configured, may be null
     * @return the configuration
     * @throws JSONException when a value cannot be put
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONArray items = new JSONArray();
        // Items keep the order of addWidthWidget, and with no widgets "items" is an empty array.
        // For example, hgap 4 and vgap 2 give "hgap":4 and "vgap":2 beside the items.
        for (int i = 0; i < widgets.size(); i++) {
            items.put(new JSONObject().put("el", widgets.get(i).createJSONConfig(repo, calculator, nodeVisitor))
                    .put("width", widths.get(i).intValue()));
        }
        return new JSONObject().put("type", "horizontal").put("hgap", hgap).put("vgap", vgap).put("items", items);
    }
}
