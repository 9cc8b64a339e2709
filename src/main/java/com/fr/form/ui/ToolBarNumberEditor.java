package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * A number field of the toolbar. It acts on the report shown, so it becomes usable when the
 * content panel has loaded the report (its "afterload" event).
 */
public class ToolBarNumberEditor extends Widget {

    /**
     * Both default to true, so only the false values go into the configuration.
     */
    private boolean allowDecimals = true;
    private boolean allowNegative = true;

    /**
     * @return "number"
     */
    public String getXType() {
        return "number";
    }

    /**
     * @return true: the field edits a number
     */
    public boolean isEditor() {
        return true;
    }

    /**
     * @param allowDecimals whether numbers with a fraction may be typed
     */
    public void setAllowDecimals(boolean allowDecimals) {
        this.allowDecimals = allowDecimals;
    }

    /**
     * @param allowNegative whether negative numbers may be typed
     */
    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    /**
     * Adds "allowDecimals" and "allowNegative" when they are off.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        if (!allowDecimals) {
            jo.put("allowDecimals", false);
        }
        if (!allowNegative) {
            jo.put("allowNegative", false);
        }
        return jo;
    }

    /**
     * The template's listeners and one on the content panel's "afterload" that runs
     * {@link #onContentPanelAfterLoad(Repository)}.
     */
    public Listener[] createListeners(Repository repo) {
        // The template's listeners come first, then this one. It listens on the content panel's
        // expression, not on the widget's own events.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repo), new Listener[]{
                new Listener(WebContentUtils.getContentPanel(repo), "afterload",
                        new JavaScriptImpl(onContentPanelAfterLoad(repo)), false)
        });
    }

    /**
     * The script run when the content panel has loaded a report: the field becomes usable.
     *
     * @param repo the request's page data
     * @return the script
     */
    protected String onContentPanelAfterLoad(Repository repo) {
        // Protected so that kinds of toolbar field can run other script when the report loads.
        return "this.setEnable(true)";
    }
}
