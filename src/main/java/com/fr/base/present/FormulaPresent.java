/*
 * Evaluates a stored formula with the cell value exposed under $$$ and shows the result. present
 * pushes a name space holding the value, evaluates, and removes it again, falling back to the raw
 * value on a null formula, a null calculator or an evaluation error. analyzeCorrelative rewrites
 * the formula in place for one expanded cell, so later present calls use the bound form.
 */
package com.fr.base.present;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a cell's value through a formula, where "$$$" stands for the value (for example
 * "=$$$ * 100").
 */
public class FormulaPresent implements Present {

    /** The name the formula reads the cell's value by. */
    public static final String VALUE_NAME = "$$$";

    private String formulaContent;

    public FormulaPresent() {
    }

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public Object present(Object value, Calculator calculator, ColumnRow columnRow) {
        // There is nothing to evaluate, so the value is shown as it is.
        if (formulaContent == null || calculator == null) {
            return value;
        }
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            // With the class comment's "=$$$ * 100" and a value of 3, $$$ reads 3 from the pushed
            // name space and 300 is shown.
            return calculator.evalValue(Formula.getPureFormulaContent(formulaContent));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return value;
        } finally {
            // Done in finally so the value's name space never stays on the calculator after this
            // call, even on an error.
            calculator.removeNameSpace(ns);
        }
    }

    public String[] dependence(Calculator calculator) {
        if (formulaContent == null) {
            return new String[0];
        }
        ColumnRow[] crs = new Formula(formulaContent).getRelatedColumnRows();
        String[] names = new String[crs.length];
        for (int i = 0; i < crs.length; i++) {
            names[i] = crs[i].toString();
        }
        return names;
    }

    public void analyzeCorrelative(Calculator calculator, ExTool exTool, ColumnRow columnRow) {
        if (formulaContent == null || calculator == null || exTool == null) {
            return;
        }
        // The ExTool is set only around exStatement; afterwards the earlier attribute is restored,
        // or removed when there was none.
        Object old = calculator.getAttribute(ExTool.TAG);
        calculator.setAttribute(ExTool.TAG, exTool);
        try {
            // The stored formula is replaced, and the leading "=" is put back; a second call binds
            // the already bound text again.
            formulaContent = "=" + calculator.exStatement(columnRow, Formula.getPureFormulaContent(formulaContent));
        } finally {
            if (old == null) {
                calculator.removeAttribute(ExTool.TAG);
            } else {
                calculator.setAttribute(ExTool.TAG, old);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            formulaContent = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formulaContent != null) {
            writer.startTAG("Content").textNode(formulaContent).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof FormulaPresent && ComparatorUtils.equals(formulaContent, ((FormulaPresent) o).formulaContent);
    }

    public int hashCode() {
        return formulaContent == null ? 0 : formulaContent.hashCode();
    }
}
