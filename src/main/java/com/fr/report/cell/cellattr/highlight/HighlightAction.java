package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * One change a highlight makes to a cell.
 */
public interface HighlightAction extends XMLable, Cloneable {

    /**
     * Changes the cell.
     */
    void action(CellElement cellElement, Calculator calculator);

    /**
     * Binds the formulas of the action to one expanded cell.
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow);

    /**
     * @return the names (cells, parameters) the action's formulas depend on
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Redeclared as public so a highlight can copy its actions without knowing their classes.
     */
    Object clone() throws CloneNotSupportedException;
}
