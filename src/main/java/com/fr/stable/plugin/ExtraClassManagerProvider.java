package com.fr.stable.plugin;

import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.TabledataProcessor;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The registry of the plug-in classes that the server's general parts use, marked in the
 * StableFactory as "ExtraClassManager" so that code that must not depend on its module reaches it.
 */
public interface ExtraClassManagerProvider {

    /**
     * Reads one element of a plug-in description and registers the class it names.
     *
     * @param reader the reader on the element
     * @param tags   collects the names of the elements read, or null
     */
    void readXML(XMLableReader reader, List<String> tags);

    /**
     * The plug-in that looks up request parameters, or null for the server's own way.
     */
    RequestParameterHandler getRequestParameterHandler();

    /**
     * The plug-in that takes part in building database queries, or null.
     */
    TabledataProcessor getTabledataProcessor();
}
