package com.fr.form;

import com.fr.stable.script.ColumnRowRange;

/**
 * The calculated cells of one element case widget of a form; formulas of other widgets read its
 * cells by reference.
 */
public interface FormElementCaseResultProvider {

    /**
     * @param range a cell or range reference
     * @return the value or values of the referenced cells
     */
    Object resolveColumnRowRange(ColumnRowRange range);
}
