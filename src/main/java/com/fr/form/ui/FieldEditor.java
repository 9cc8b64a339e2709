package com.fr.form.ui;

import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the widgets that edit a value (text fields, lists, trees...).
 */
public abstract class FieldEditor extends Widget {

    /**
     * @return true: a field editor edits a value
     */
    public boolean isEditor() {
        return true;
    }

    /**
     * The choices the editor offers, for a page that fills in offline: for an editor with a
     * formula dictionary, each value its produce formula gives with the text shown for it.
     *
     * @return the choices as {"value": ..., "text": ...} objects (empty when there is no list)
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req)
            throws JSONException {
        JSONArray items = new JSONArray();
        // Only an editor that is a DictionaryContainer has choices. Any other editor gives an
        // empty array.
        if (!(this instanceof DictionaryContainer)) {
            return items;
        }
        Dictionary dict = ((DictionaryContainer) this).getDictionary();
        // Only a formula dictionary is evaluated here. Other dictionary kinds, and a call without
        // a calculator, give no choices.
        if (!(dict instanceof FormulaDictionary) || calculator == null) {
            return items;
        }
        String produce = ((FormulaDictionary) dict).getProduceFormula();
        if (StringUtils.isBlank(produce)) {
            return items;
        }
        Object values;
        try {
            // A produce formula that fails to evaluate gives an empty list and raises no error.
            values = calculator.evalValue(Formula.getPureFormulaContent(produce));
        } catch (UtilEvalError e) {
            return items;
        }
        // An FArray gives one choice per element, any other non-null value gives one choice, and
        // null gives none.
        if (values instanceof FArray) {
            FArray array = (FArray) values;
            for (int i = 0; i < array.length(); i++) {
                items.put(item(dict, array.elementAt(i), calculator));
            }
        } else if (values != null) {
            items.put(item(dict, values, calculator));
        }
        return items;
    }

    private static JSONObject item(Dictionary dict, Object value, Calculator calculator) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("value", value);
        Object text = dict.get(value, calculator);
        // A value the dictionary has no text for is shown as "" and not as null.
        jo.put("text", text == null ? "" : text.toString());
        return jo;
    }
}
