/*
 * Keeps a highlight's name and value condition, tests a cell value against the condition, and
 * before use rebinds a formula condition's formula to the expanded cell. The name is stored as a
 * Name child with a name attribute and the condition as a Condition child; clone clones the
 * condition.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.data.condition.FormulaCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named highlight with a condition on the cell's value; subclasses give the actions.
 */
public abstract class AbstractHighlight implements Highlight {

    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the condition, or null (always holds)
     */
    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * With no condition every value passes.
     */
    public boolean eval(Object value, Calculator calculator) {
        return condition == null || condition.eval(value, calculator);
    }

    /**
     * Binds a formula condition to the expanded cell: its ranges become the result cells they
     * stand for from that cell.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow) {
        // Only a formula condition is rewritten, and only with a Calculator and an ExTool; other
        // cases leave the condition untouched.
        if (condition instanceof FormulaCondition && calculator instanceof Calculator && exTool != null) {
            Calculator c = (Calculator) calculator;
            FormulaCondition fc = (FormulaCondition) condition;
            String formula = fc.getFormula();
            if (formula == null) {
                return;
            }
            // The ExTool is set on the calculator under ExTool.TAG for exStatement. The earlier
            // attribute is put back afterwards, or removed if there was none, even when
            // exStatement throws.
            Object old = c.getAttribute(ExTool.TAG);
            c.setAttribute(ExTool.TAG, exTool);
            try {
                // A leading '=' is dropped before the call; the result replaces the formula on the
                // condition object itself, so a later call starts from the rewritten formula.
                fc.setFormula(c.exStatement(cellColumnRow, formula.startsWith("=") ? formula.substring(1) : formula));
            } finally {
                if (old == null) {
                    c.removeAttribute(ExTool.TAG);
                } else {
                    c.setAttribute(ExTool.TAG, old);
                }
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are read; attributes of the highlight element itself are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        if ("Name".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        } else if ("Condition".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Condition) {
                condition = (Condition) x;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.startTAG("Name").attr("name", name).end();
        }
        if (condition != null) {
            GeneralXMLTools.writeXMLable(writer, condition, "Condition");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight h = (AbstractHighlight) super.clone();
        if (condition != null) {
            h.condition = (Condition) condition.clone();
        }
        return h;
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractHighlight && ComparatorUtils.equals(name, ((AbstractHighlight) obj).name)
                && ComparatorUtils.equals(condition, ((AbstractHighlight) obj).condition);
    }

    /**
     * Hashing by name only stays consistent with equals, which needs equal names.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
