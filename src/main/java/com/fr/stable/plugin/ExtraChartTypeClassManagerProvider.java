package com.fr.stable.plugin;

import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The registry of the chart types, which plug-ins can extend; marked in the StableFactory as
 * "ExtraChartTypeClassManagerProvider".
 */
public interface ExtraChartTypeClassManagerProvider {

    /**
     * Reads one element of a plug-in description and registers the chart type it names.
     *
     * @param reader the reader on the element
     * @param tags   collects the names of the elements read, or null
     */
    void readXML(XMLableReader reader, List<String> tags);
}
