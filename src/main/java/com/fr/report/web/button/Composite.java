package com.fr.report.web.button;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.button.page.CompositeLayout;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * A toolbar item made of several widgets side by side (such as the page number field and the
 * page count of the page navigation).
 */
public abstract class Composite extends Widget {

    /**
     * @return "composite"
     */
    public String getXType() {
        return "composite";
    }

    /**
     * @param repo the request's page data
     * @return the widgets of the item and their layout
     */
    public abstract CompositeLayout getCompositeWidget(Repository repo);

    /**
     * Adds "layout", the configuration of the item's widgets.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        // The layout is asked for on each call with the request's page data. It must not be null,
        // or this throws NullPointerException.
        jo.put("layout", getCompositeWidget(repo).createJSONConfig(repo, calculator, nodeVisitor));
        return jo;
    }
}
