package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.util.function.DataFunction;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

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
        // The class needs a no-argument constructor.
        Object o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        // The type is checked only after construction, so the constructor of a wrong class has
        // already run.
        if (!(o instanceof DataFunction)) {
            throw new ClassCastException(className + " is not a DataFunction");
        }
        return (DataFunction) o;
    }

    /**
     * Reads the connection of the element the reader is on: the class named by its "class"
     * attribute, filled by its own readXML.
     *
     * @return the connection, or null when the class cannot be made (logged)
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        return (Connection) readByClass(reader, Connection.class);
    }

    /**
     * Writes a connection as an element "Connection" naming its class, read back by
     * {@link #readXMLConnection}.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        // The class name is written to the same element as the connection's own XML, so
        // readByClass can make the class before the element's content is read.
        writer.startTAG("Connection").attr("class", connection.getClass().getName());
        connection.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the data set of the element the reader is on: the class named by its "class"
     * attribute, filled by its own readXML.
     *
     * @return the data set, or null when the class cannot be made (logged)
     */
    public static TableData readXMLTableData(XMLableReader reader) {
        return (TableData) readByClass(reader, TableData.class);
    }

    private static Object readByClass(XMLableReader reader, Class<?> type) {
        // Loading, making and type-checking share one try block, so any of their failures is
        // logged and gives null.
        String className = reader.getAttrAsString("class", null);
        Object o = null;
        try {
            o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            if (!type.isInstance(o)) {
                // This is thrown inside the try, so a wrong type is logged and gives null like any
                // other failure.
                throw new ClassCastException(className + " is not a " + type.getName());
            }
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot create " + className + ": " + e.getMessage(), e);
            o = null;
        }
        // with null the element is passed over, so its inside is not read as its parent's
        reader.readXMLObject((XMLReadable) o);
        return o;
    }
}
