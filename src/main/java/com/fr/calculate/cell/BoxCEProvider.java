package com.fr.calculate.cell;

import com.fr.base.present.Present;

/**
 * A result cell of the expansion (a cell in a box) as code outside the engine sees it, chart
 * data definitions above all: its value, place, span and where it was expanded from.
 */
public interface BoxCEProvider extends PEProvider {

    /**
     * @return the value of the cell
     */
    Object getValue();

    /**
     * @return the column of the cell in the result
     */
    int getColumn();

    /**
     * @return the row of the cell in the result
     */
    int getRow();

    /**
     * @return the number of columns the cell spans
     */
    int getColumnSpan();

    /**
     * @return the number of rows the cell spans
     */
    int getRowSpan();

    /**
     * @return the box element the cell was expanded from
     */
    BEProvider getBeFrom();

    /**
     * @return whether the cell came from an expanding template cell
     */
    boolean isExtend();

    /**
     * @return the data rows the cell's value came from
     */
    int[] getRows();

    /**
     * @return how the value is shown, or null for the raw value
     */
    Present getPresent();

    /**
     * Marks the position of the cell in the result sheet.
     *
     * @param rindex the result index
     */
    void mark_result_index(int rindex);

    /**
     * @return the position of the cell in the result sheet marked before
     */
    int get_result_index();
}
