package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.js.JavaScript;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;

/**
 * Works out formulas met while a report is calculated: a cell's plain formula, and the formula
 * parameters of a hyperlink script.
 */
public class ScriptUtils {

    private ScriptUtils() {
    }

    /**
     * The value of a formula in the calculator as it stands; a failing formula is logged and
     * gives Primitive.ERROR_VALUE.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        try {
            return Values.toValue(calculator.evalValue(formula.getContent()));
        } catch (UtilEvalError e) {
            // Only UtilEvalError becomes ERROR_VALUE; other exceptions reach the caller.
            FRContext.getLogger().error("Formula " + formula.getContent() + ": " + e.getMessage(), e);
            return Primitive.ERROR_VALUE;
        }
    }

    /**
     * The value of a formula with the given cell as the current one meanwhile.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula, ColumnRow columnRow) {
        // The previous cell is restored in finally, so the calculator points at its earlier cell
        // even when the formula throws, and nested calls unwind in order.
        ColumnRow old = calculator.getCurrentColumnRow();
        calculator.setCurrentColumnRow(columnRow);
        try {
            return executeNormalFormula(calculator, formula);
        } finally {
            calculator.setCurrentColumnRow(old);
        }
    }

    /**
     * Works out the formula parameters of a script for the given cell: each formula keeps its
     * value as its result, which the script writes into the page.
     */
    public static void dealJavaScriptFormula(JavaScript js, Calculator calculator, ColumnRow columnRow) {
        if (js == null) {
            return;
        }
        ParameterProvider[] ps = js.getParameters();
        // A null parameter array counts as no parameters.
        for (int i = 0; ps != null && i < ps.length; i++) {
            Object value = ps[i].getValue();
            // Parameters that are not formulas are left as they are. Each call overwrites a
            // formula's result, so a script shared by several cells holds the result of the last
            // cell worked out.
            if (value instanceof Formula) {
                ((Formula) value).setResult(executeNormalFormula(calculator, (Formula) value, columnRow));
            }
        }
    }
}
