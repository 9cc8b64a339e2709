package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A check of the data of a fill-in sheet before it is submitted. A verifier that finds a fault
 * adds a verifier describing it (its message and the cells at fault) to the list that the
 * calculator holds under the attribute Verifier.class; the sheet is under the attribute
 * com.fr.write.DMLReport.class.
 */
public interface Verifier extends XMLable {

    /**
     * Checks the data.
     *
     * @param calculator the calculator of the check
     * @throws Exception when the check itself cannot run
     */
    void execute(Calculator calculator) throws Exception;

    /**
     * @return the message shown when the check fails
     */
    String getMessage();

    /**
     * @return the names of the cells that the check is about (A1, B2, ...), may be null
     */
    String[] getColumnRows();

    /**
     * Makes the cell references of this verifier follow an insert or delete of rows or columns.
     *
     * @param modColumnRow the change
     * @return the change
     */
    Object __mod_column_row(MOD_COLUMN_ROW modColumnRow);

    /**
     * Redeclared public so a verifier can be copied by callers holding only a Verifier.
     * SimpleVerifier's clone also copies the cell array rather than sharing it.
     */
    Object clone() throws CloneNotSupportedException;
}
