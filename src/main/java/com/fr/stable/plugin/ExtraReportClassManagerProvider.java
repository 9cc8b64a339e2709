package com.fr.stable.plugin;

import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The registry of the plug-in classes of the report engine, marked in the StableFactory as
 * "ExtraReportClassManagerProvider".
 */
public interface ExtraReportClassManagerProvider {

    /**
     * Reads one element of a plug-in description and registers the class it names.
     *
     * @param reader the reader on the element
     * @param tags   collects the names of the elements read, or null
     */
    void readXML(XMLableReader reader, List<String> tags);
}
