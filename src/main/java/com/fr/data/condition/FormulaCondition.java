/*
 * Evaluates a formula text against the value under test each time eval is called, with no parsed
 * form kept between calls. The value is shown to the formula through a CurrentValueNameSpace that
 * lives only for the one evaluation. The methods that find dependences, move references and order
 * blocks each build a fresh Formula from the same text. It has no compares, so the inherited
 * formula2Value leaves this formula untouched and it is worked out anew on every eval. Its XML is
 * the single attribute "formula".
 */
package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes when a formula gives true. The value under test is shown to the formula as $$$.
 */
public class FormulaCondition extends AbstractCondition {
    private String formula;

    public FormulaCondition() {
    }

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        // Unlike ObjectCondition, a condition with nothing to evaluate fails rather than passes.
        if (formula == null || calculator == null) {
            return false;
        }
        // Only a Calculator can push name spaces; with another provider the formula still runs,
        // but $$$ is not bound by this condition.
        Calculator c = calculator instanceof Calculator ? (Calculator) calculator : null;
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        if (c != null) {
            c.pushNameSpace(ns);
        }
        try {
            // Values.toBoolean turns the formula's result into the outcome; only UtilEvalError is
            // caught here, so other exceptions reach the caller.
            return Values.toBoolean(calculator.evalValue(formula));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // Removing in finally leaves the calculator's name spaces as they were, even on an
            // error, so a later formula never sees this value as $$$.
            if (c != null) {
                c.removeNameSpace(ns);
            }
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        List list = new ArrayList();
        // Each referenced cell comes back as its text, such as "A1", and a repeated cell is listed
        // as often as the formula gives it.
        ColumnRow[] crs = new Formula(formula).getRelatedColumnRows();
        for (int i = 0; crs != null && i < crs.length; i++) {
            list.add(crs[i].toString());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Moves the cell references of the formula after rows or columns were inserted or removed.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        if (formula != null) {
            // The formula text itself is rewritten, so equals and hashCode change with it.
            formula = mod.mod_fm_statement(formula);
        }
    }

    /**
     * Adds the blocks the formula refers to, so that they are calculated first.
     */
    public void buildExecuteSequenceList(List list, Calculator calculator) {
        if (formula != null) {
            GeneralUtils.dealBuidExecuteSequence(new Formula(formula), list, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            formula = reader.getAttrAsString("formula", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("formula", formula);
    }

    public boolean equals(Object o) {
        return o instanceof FormulaCondition && ComparatorUtils.equals(formula, ((FormulaCondition) o).formula);
    }

    public int hashCode() {
        return formula == null ? 0 : formula.hashCode();
    }

    public String toString() {
        return formula;
    }
}
