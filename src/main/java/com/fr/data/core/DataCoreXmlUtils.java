package com.fr.data.core;

import com.fr.data.util.function.DataFunction;
import com.fr.general.GeneralUtils;

/**
 * Read and write helpers for the XML of data objects.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * Makes the data function stored in XML by its class name.
     *
     * @param className the function's class name
     * @return a new function of that class
     * @throws Exception when the class cannot be loaded or made, or is not a data function
     */
    public static DataFunction readXMLDataFunction(String className) throws Exception {
        Object o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        if (!(o instanceof DataFunction)) {
            throw new ClassCastException(className + " is not a DataFunction");
        }
        return (DataFunction) o;
    }
}
