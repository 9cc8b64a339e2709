package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

/**
 * A toolbar button that opens a menu of buttons.
 */
public abstract class ToolBarMenuButton extends Button {

    /**
     * @param text     the text
     * @param iconName the icon's style class
     */
    public ToolBarMenuButton(String text, String iconName) {
        super(text, iconName);
    }

    /**
     * @return "menubutton"
     */
    public String getXType() {
        return "menubutton";
    }

    /**
     * @return the buttons of the menu, in order
     */
    public abstract Button[] createMenuItems();

    /**
     * Adds "menu", the configurations of the menu's buttons.
     */
    public JSONObject createJSONConfig(Repository repo, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repo, calculator, nodeVisitor);
        JSONArray menu = new JSONArray();
        // Items are built again on every configuration. Each gets the same visitor, so it is told
        // of every menu button too.
        for (Button item : createMenuItems()) {
            menu.put(item.createJSONConfig(repo, calculator, nodeVisitor));
        }
        // Always put, as an empty array when there are no items.
        jo.put("menu", menu);
        return jo;
    }
}
