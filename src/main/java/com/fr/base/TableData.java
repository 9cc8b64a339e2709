package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

/**
 * A data set of a template or of the server: it makes the {@link DataModel} of its rows for a
 * calculation, names the parameters it asks for, and is kept as XML.
 */
public interface TableData extends XMLable {

    /**
     * Makes the rows of this data set; the parameters are read from the calculator's name spaces.
     *
     * @param calculator the calculation the rows are made for
     * @return the rows; the caller releases the model when done
     */
    DataModel createDataModel(Calculator calculator);

    /**
     * @param calculator the calculation that asks
     * @return the parameters this data set takes, never null
     */
    ParameterProvider[] getParameters(Calculator calculator);

    /**
     * @return a copy that can be changed without changing this data set
     */
    Object clone() throws CloneNotSupportedException;
}
