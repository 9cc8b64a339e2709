package com.fr.report.cell.cellattr.highlight;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * Base of the highlight actions that hold no formula: nothing to bind, nothing depended on.
 */
public abstract class AbstractHighlightAction implements HighlightAction {

    /**
     * An action without formulas has nothing to bind to a cell.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow) {
        // no formula in this action
    }

    /**
     * @return no name: an action without formulas depends on nothing
     */
    public String[] dependence(CalculatorProvider calculator) {
        // A new empty array on each call, so a caller may keep or fill it without affecting any
        // other caller.
        return new String[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Equal to any action of exactly the same class, never to a subclass or parent, so actions
     * with no fields compare by type alone.
     */
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == this.getClass();
    }

    /**
     * Hashes by class only, which matches equals.
     */
    public int hashCode() {
        return getClass().hashCode();
    }
}
