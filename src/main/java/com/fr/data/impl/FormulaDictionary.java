/*
 * Turns a stored key into a shown value by evaluating the execute formula with the key bound for
 * "$$$", and keeps the produce formula only to store, compare and write it. get() passes the
 * execute formula to evalWithKey(), which FormulaDisplayDictionary also uses, so both dictionaries
 * handle the key and errors the same way. readXML() and writeXML() round-trip both formulas as
 * attributes of one FormulaDict element.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A dictionary given by formulas: the produce formula gives the stored values (for lists of
 * choices), the execute formula gives what is shown for a value, read in it as "$$$".
 */
public class FormulaDictionary implements Dictionary {

    private String produceFormula;
    private String excuteFormula;

    public FormulaDictionary() {
    }

    public FormulaDictionary(String produceFormula, String excuteFormula) {
        this.produceFormula = produceFormula;
        this.excuteFormula = excuteFormula;
    }

    public String getProduceFormula() {
        return produceFormula;
    }

    public void setProduceFormula(String produceFormula) {
        this.produceFormula = produceFormula;
    }

    public String getExcuteFormula() {
        return excuteFormula;
    }

    public void setExcuteFormula(String excuteFormula) {
        this.excuteFormula = excuteFormula;
    }

    public Object get(Object key, Calculator calculator) {
        // With no execute formula or no calculator there is nothing to evaluate with, so the key
        // is shown as it is: key 7 gives 7.
        if (StringUtils.isBlank(excuteFormula) || calculator == null) {
            return key;
        }
        return evalWithKey(Formula.getPureFormulaContent(excuteFormula), key, calculator);
    }

    /**
     * @return the value of the formula text with "$$$" as the key; the key when it cannot be evaluated
     */
    static Object evalWithKey(String pureFormula, Object key, Calculator calculator) {
        // The key's namespace is pushed before evaluating and removed in finally, so it never
        // stays on the calculator after an error or a return and cannot leak into later
        // evaluations.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(key);
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(pureFormula);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // A failed evaluation is logged and falls back to the key, so the caller still gets a
            // value to show.
            return key;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a FormulaDict child element sets the formulas; other tags are ignored, and a
        // missing attribute reads as null.
        if (reader.isChildNode() && "FormulaDict".equals(reader.getTagName())) {
            produceFormula = reader.getAttrAsString("produce", null);
            excuteFormula = reader.getAttrAsString("excute", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FormulaDict");
        // Null formulas are left out, so reading the element back gives null again.
        if (produceFormula != null) {
            writer.attr("produce", produceFormula);
        }
        if (excuteFormula != null) {
            writer.attr("excute", excuteFormula);
        }
        writer.end();
    }

    /**
     * A shallow copy is enough because both fields are immutable Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof FormulaDictionary
                && ComparatorUtils.equals(produceFormula, ((FormulaDictionary) o).produceFormula)
                && ComparatorUtils.equals(excuteFormula, ((FormulaDictionary) o).excuteFormula);
    }

    public int hashCode() {
        // Hashes only the produce formula; objects that are equal share it, so their hashes agree.
        return produceFormula == null ? 0 : produceFormula.hashCode();
    }
}
