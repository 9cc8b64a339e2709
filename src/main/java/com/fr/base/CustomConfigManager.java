package com.fr.base;

import com.fr.file.EnvXMLFileHolder;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Server options of the fill-in pages, kept in customconfig.xml of the environment's resources:
 * whether an imported Excel file may expand in both directions, and whether the widgets of a
 * fill-in sheet are printed (drawn as images) rather than left out.
 */
public class CustomConfigManager extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "customconfig.xml";

    private static final String ROOT_TAG = "CustomConfigManager";

    /**
     * One instance per environment, made by the constructor reference.
     */
    private static final EnvXMLFileHolder<CustomConfigManager> HOLDER = new EnvXMLFileHolder<CustomConfigManager>(CustomConfigManager::new);

    /**
     * Volatile, so a value set by readXML is seen by every thread that reads the getters.
     */
    private volatile boolean importDoubleDir = false;
    private volatile boolean printWidget = false;

    /**
     * @return the options of the current environment, read from its customconfig.xml on first use
     */
    public static CustomConfigManager getInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @return whether an imported Excel file may expand in both directions (false by default)
     */
    public boolean isImportDoubleDir() {
        return importDoubleDir;
    }

    /**
     * @return whether the widgets of a fill-in sheet are printed as images (false by default)
     */
    public boolean isPrintWidget() {
        return printWidget;
    }

    public void readXML(XMLableReader reader) {
        // Only the root tag's attributes are read, and a missing attribute reads as false.
        if (reader.isAttr()) {
            importDoubleDir = reader.getAttrAsBoolean("importDoubleDir", false);
            printWidget = reader.getAttrAsBoolean("printWidget", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must match those in readXML, or a saved value is not read back.
        writer.startTAG(ROOT_TAG).attr("importDoubleDir", importDoubleDir).attr("printWidget", printWidget).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
