package com.fr.general.data;

import com.fr.stable.ColumnRow;

/**
 * A change of rows or columns (an insert or a delete) that the cell references, formulas and
 * sizes of a sheet follow.
 */
public interface MOD_COLUMN_ROW {

    /**
     * Whether the change must not be made at all.
     */
    boolean intercept();

    /**
     * Moves the column widths or row heights.
     */
    void mod_cwidth_rheight();

    /**
     * The reference that a cell reference becomes after the change.
     *
     * @param columnRow the reference before the change
     * @return the reference after the change
     */
    ColumnRow mod_columnrow(ColumnRow columnRow);

    /**
     * The formula text whose cell references follow the change.
     *
     * @param statement the formula before the change
     * @return the formula after the change
     */
    String mod_fm_statement(String statement);

    /**
     * Makes the references held in a value (a formula, a condition, a cell reference) follow the
     * change.
     *
     * @param value the value
     * @return the value after the change
     */
    Object mod_object(Object value);
}
