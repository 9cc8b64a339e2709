package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

/**
 * A table data read from a file: the subclass reads its rows from the file it names. A file
 * takes no parameters.
 */
public abstract class FileTableData implements TableData {

    /**
     * @return no parameter: the rows come from the file as it is
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        // A new empty array on each call, so a caller that fills it changes nothing shared.
        return new ParameterProvider[0];
    }

    /**
     * Shallow copy; the subclass copies any field it must not share.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
