package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A data dictionary: turns a stored value into the text shown for it (a code into its name).
 */
public interface Dictionary extends XMLable, Cloneable {

    /**
     * @param key        the stored value
     * @param calculator the calculator of the sheet
     * @return what is shown for it (the value itself when the dictionary has nothing for it)
     */
    Object get(Object key, Calculator calculator);

    /**
     * Redeclared public so a dictionary can be copied through the interface; Object's clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
