/*
 * Shows a stored value through a single formula that reads the value as "$$$", falling back to the
 * value itself when there is no formula or no calculator. Evaluation goes through
 * FormulaDictionary.evalWithKey(), so errors also return the value. The formula is read from and
 * written to the text of one FormulaDisplay element.
 */
package com.fr.data.impl;

import com.fr.base.Formula;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A dictionary that shows a value through one formula, which reads the value as "$$$".
 */
public class FormulaDisplayDictionary implements Dictionary {

    private Formula formula;

    public FormulaDisplayDictionary() {
    }

    public FormulaDisplayDictionary(Formula formula) {
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public Object get(Object key, Calculator calculator) {
        // An empty formula counts as absent, so key 5 shows as 5.
        if (formula == null || formula.isEmpty() || calculator == null) {
            return key;
        }
        return FormulaDictionary.evalWithKey(formula.getPureContent(), key, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FormulaDisplay".equals(reader.getTagName())) {
            // The element text becomes a new Formula, replacing any earlier one.
            formula = new Formula(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No element is written for a null formula, so the formula stays null after a round trip.
        if (formula != null) {
            writer.startTAG("FormulaDisplay").textNode(formula.getContent()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary d = (FormulaDisplayDictionary) super.clone();
        if (formula != null) {
            // Clones the formula too, so changing the copy's formula leaves the original
            // unchanged.
            d.formula = (Formula) formula.clone();
        }
        return d;
    }

    public boolean equals(Object o) {
        return o instanceof FormulaDisplayDictionary && ComparatorUtils.equals(formula, ((FormulaDisplayDictionary) o).formula);
    }

    public int hashCode() {
        return formula == null ? 0 : formula.hashCode();
    }
}
