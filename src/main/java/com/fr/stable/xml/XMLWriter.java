package com.fr.stable.xml;

/**
 * An object that writes itself as XML: it opens its own element with
 * {@link XMLPrintWriter#startTAG(String)} and closes it with {@link XMLPrintWriter#end()}, so that
 * the caller's {@link XMLableReader#readXMLObject(XMLReadable)} on that element reads it back.
 */
public interface XMLWriter {

    /**
     * Writes this object.
     *
     * @param writer the XML writer
     */
    void writeXML(XMLPrintWriter writer);
}
