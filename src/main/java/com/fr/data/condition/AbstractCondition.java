package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.data.core.Compare;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The common part of the conditions: the cells that a right-hand formula refers to.
 */
public abstract class AbstractCondition implements Condition {

    /**
     * The cells that the formulas of this condition refer to; none here, the conditions with a
     * compare add those of its formula.
     */
    public String[] dependence(CalculatorProvider calculator) {
        // A fresh empty array, never null, so callers can add its entries without checks.
        return new String[0];
    }

    /**
     * The cells a compare's formula value refers to, as "A1" texts.
     */
    protected static String[] dependenceOf(Compare compare) {
        List list = new ArrayList();
        // Only a formula refers to cells. A constant value or a missing compare gives an empty
        // array.
        if (compare != null && compare.getValue() instanceof Formula) {
            ColumnRow[] crs = ((Formula) compare.getValue()).getRelatedColumnRows();
            // A formula with no references may give null, which counts as none.
            for (int i = 0; crs != null && i < crs.length; i++) {
                list.add(crs[i].toString());
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * The compares of this condition (its own and those of the conditions it joins).
     */
    protected List compares() {
        // A new list on each call, so callers may add to it. Conditions without compares leave it
        // empty.
        return new ArrayList();
    }

    /**
     * Works out the formula values of the compares now, so that the condition later compares
     * with fixed values.
     */
    public void formula2Value(Calculator calculator) {
        List list = compares();
        for (int i = 0; i < list.size(); i++) {
            Compare compare = (Compare) list.get(i);
            if (compare.getValue() instanceof Formula) {
                Formula f = (Formula) compare.getValue();
                // The formula is evaluated with this calculator and then replaced by its result.
                // After this the compare refers to no cells, so dependence and modColumnRow find
                // nothing for it.
                Utils.dealFormulaValue(f, calculator);
                compare.setValue(f.getResult());
            }
        }
    }

    /**
     * Adds the blocks that the formulas of this condition refer to, so that they are calculated
     * first.
     */
    public void buildExecuteSequenceList(List list, Calculator calculator) {
        List compares = compares();
        for (int i = 0; i < compares.size(); i++) {
            Object v = ((Compare) compares.get(i)).getValue();
            if (v instanceof Formula) {
                // Only formula values add blocks; a constant depends on nothing.
                GeneralUtils.dealBuidExecuteSequence((Formula) v, list, calculator);
            }
        }
    }

    /**
     * Moves the cell references of the formulas after rows or columns were inserted or removed.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        List compares = compares();
        for (int i = 0; i < compares.size(); i++) {
            Object v = ((Compare) compares.get(i)).getValue();
            if (v instanceof Formula) {
                ((Formula) v).modColumnRow(mod);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; subclasses with mutable fields copy those themselves.
        return super.clone();
    }
}
