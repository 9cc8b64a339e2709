/*
 * Replaces a highlighted cell's value. It uses the held object as it is, or, when that object is a
 * Formula, the result the calculator gives for it. analyzeCorrelative rewrites a held formula in
 * place for one expanded cell, which is why clone copies the formula. dependence lists the places
 * the formula refers to. In XML, a formula is an O element marked t="Formula".
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Sets a cell's value: a fixed value, or the result of a formula evaluated for the cell.
 */
public class ValueHighlightAction extends AbstractHighlightAction {

    private Object value;

    public ValueHighlightAction() {
    }

    public ValueHighlightAction(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void action(CellElement cellElement, Calculator calculator) {
        if (value instanceof Formula) {
            try {
                // On an evaluation error, the error is logged and the cell keeps its old value.
                cellElement.setValue(calculator.evalValue(((Formula) value).getPureContent()));
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else {
            // A fixed value is set as it is, null included.
            cellElement.setValue(value);
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow) {
        if (value instanceof Formula && calculator instanceof Calculator && exTool != null) {
            Calculator c = (Calculator) calculator;
            // The calculator's ExTool attribute is set only for the rewrite. The finally block
            // then puts the old one back, or removes it if there was none, so the calculator
            // leaves this call as it came in even when the rewrite throws.
            Object old = c.getAttribute(ExTool.TAG);
            c.setAttribute(ExTool.TAG, exTool);
            try {
                Formula f = (Formula) value;
                f.setContent(c.exStatement(cellColumnRow, f.getPureContent()));
            } finally {
                if (old == null) {
                    c.removeAttribute(ExTool.TAG);
                } else {
                    c.setAttribute(ExTool.TAG, old);
                }
            }
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        if (!(value instanceof Formula)) {
            return new String[0];
        }
        // Each related place becomes one name through its toString.
        ColumnRow[] crs = ((Formula) value).getRelatedColumnRows();
        String[] names = new String[crs.length];
        for (int i = 0; i < crs.length; i++) {
            names[i] = crs[i].toString();
        }
        return names;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            // Only the t attribute tells a formula from any other stored object.
            if ("Formula".equals(reader.getAttrAsString("t", null))) {
                value = new Formula(reader.getElementValue());
            } else {
                value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (value instanceof Formula) {
            writer.startTAG("O").attr("t", "Formula").textNode(((Formula) value).getContent()).end();
        } else {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ValueHighlightAction a = (ValueHighlightAction) super.clone();
        if (value instanceof Formula) {
            // Fixed values other than formulas are shared between the copy and the original.
            a.value = ((Formula) value).clone();
        }
        return a;
    }

    public boolean equals(Object obj) {
        return obj instanceof ValueHighlightAction && ComparatorUtils.equals(value, ((ValueHighlightAction) obj).value);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
