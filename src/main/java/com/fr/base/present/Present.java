package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * How a cell's value is shown: the present turns the value into what is displayed (a dictionary
 * label, a formula's result over the value, a picture...), keeping the value itself.
 */
public interface Present extends XMLable, Cloneable {

    /**
     * @param value      the cell's value
     * @param calculator the calculator of the sheet
     * @param columnRow  the cell
     * @return what is shown for the value
     */
    Object present(Object value, Calculator calculator, ColumnRow columnRow);

    /**
     * What is shown for a value in the cell the calculator stands on (its ColumnRow attribute).
     */
    default Object present(Object value, Calculator calculator) {
        // A null calculator passes a null cell. Otherwise the cell is whatever the calculator
        // holds under the ColumnRow.class attribute.
        return present(value, calculator, calculator == null ? null : (ColumnRow) calculator.getAttribute(ColumnRow.class));
    }

    /**
     * @return the names (cells, parameters) the present depends on
     */
    String[] dependence(Calculator calculator);

    /**
     * Binds the present's formulas to one expanded cell.
     */
    void analyzeCorrelative(Calculator calculator, ExTool exTool, ColumnRow columnRow);

    /**
     * Redeclared as public so that callers can clone through the interface; Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
