package com.fr.form.ui;

import com.fr.data.Dictionary;

/**
 * A widget whose choices come from a data dictionary.
 */
public interface DictionaryContainer {

    /**
     * @return the dictionary of the choices, or null
     */
    Dictionary getDictionary();
}
