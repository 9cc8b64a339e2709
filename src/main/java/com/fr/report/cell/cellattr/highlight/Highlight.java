package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * A conditional highlight of a cell: when its condition holds for the cell's value, its actions
 * change the cell (style, value, present, row height...).
 */
public interface Highlight extends XMLable, Cloneable {

    /**
     * @return the highlight's name
     */
    String getName();

    /**
     * @return whether the condition holds for a value (no condition always holds)
     */
    boolean eval(Object value, Calculator calculator);

    /**
     * Applies the actions to a cell.
     */
    void action(CellElement cellElement, Calculator calculator);

    /**
     * Binds the formulas of the highlight to one expanded cell (their ranges become the result
     * cells they stand for from that cell).
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow);

    /**
     * @return the names (cells, parameters) the highlight's formulas depend on
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Redeclared as public so a group can copy its highlights without knowing their classes.
     */
    Object clone() throws CloneNotSupportedException;
}
