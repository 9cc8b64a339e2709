package com.fr.stable;

import com.fr.general.data.MOD_COLUMN_ROW;

/**
 * An object that holds cell references and brings them into line when rows or columns are
 * inserted or removed.
 */
public interface ColumnRowModifier {

    /**
     * Adjusts the cell references this object holds, in place.
     *
     * @param modColumnRow the change of rows or columns
     */
    void modColumnRow(MOD_COLUMN_ROW modColumnRow);
}
