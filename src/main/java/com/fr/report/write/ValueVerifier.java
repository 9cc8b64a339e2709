package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.general.FArray;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A built-in check of a fill-in sheet: a formula that must be true (every element true, for an
 * array), with a message shown when it is not. The fill-in sheet checks it for each record of
 * the cells the formula refers to and fills in the outcome, the cells and, for a failure, the
 * cells on each sheet by sheet index.
 */
public class ValueVerifier extends SimpleVerifier {

    private Formula formula;
    /**
     * clone gives the copy its own map, but the sets inside it stay shared.
     */
    private Map sheetColumnRowMap = new HashMap();

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * @return for a failed check, the cells at fault by sheet index (Integer to a set of ColumnRow)
     */
    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public void setSheetColumnRowMap(Map sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    /**
     * Evaluates the formula once in the calculator and, when it is not true, adds a failed copy
     * of this verifier to the result list (the calculator's attribute Verifier.class).
     */
    public void execute(Calculator calculator) throws Exception {
        // Without a formula, nothing is evaluated or recorded, the same as a passed check.
        if (formula == null) {
            return;
        }
        // The outcome goes on a copy, so this verifier keeps no state between records, and a
        // failure for one record is not overwritten by the next.
        ValueVerifier result = (ValueVerifier) clone();
        try {
            Object ret = calculator.evalValue(formula.getContent());
            result.setType(isTrue(ret) ? TYPE_PASSED : TYPE_FAILED);
        } catch (UtilEvalError e) {
            result.setType(TYPE_ERROR);
            result.setMessage(getMessage() + "  Parse Error: " + e.getMessage());
        }
        // Passed checks are not recorded. Without a result list in the calculator, a failure is
        // lost silently.
        List list = (List) calculator.getAttribute(Verifier.class);
        if (list != null && result.getType() != TYPE_PASSED) {
            list.add(result);
        }
    }

    private static boolean isTrue(Object ret) {
        // Every element must be Boolean.TRUE: an empty array passes, while 1 or "true" fail.
        if (ret instanceof FArray) {
            FArray array = (FArray) ret;
            for (int i = 0; i < array.length(); i++) {
                if (!Boolean.TRUE.equals(array.elementAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return Boolean.TRUE.equals(ret);
    }

    public Object __mod_column_row(MOD_COLUMN_ROW modColumnRow) {
        if (formula != null) {
            formula.modColumnRow(modColumnRow);
        }
        return modColumnRow;
    }

    /**
     * Reads the formula (child "Formula") and message; the old element "VV" may carry them as the
     * attributes "formula" and "message".
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The old form carries formula and message as attributes, and the new form carries a child
        // Formula. When both are present, the one read last wins.
        if (reader.isAttr()) {
            String f = reader.getAttrAsString("formula", null);
            if (f != null) {
                formula = new Formula(f);
            }
            String m = reader.getAttrAsString("message", null);
            if (m != null) {
                setMessage(m);
            }
        } else if ("Formula".equals(reader.getTagName())) {
            String f = reader.getElementValue();
            // A Formula element without a value clears the formula.
            formula = f == null ? null : new Formula(f);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula.getContent()).end();
        }
        super.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        ValueVerifier cloned = (ValueVerifier) super.clone();
        if (formula != null) {
            cloned.formula = (Formula) formula.clone();
        }
        if (sheetColumnRowMap != null) {
            cloned.sheetColumnRowMap = new HashMap(sheetColumnRowMap);
        }
        return cloned;
    }
}
