package com.fr.stable.xml;

/**
 * Writes the values that the general writer
 * ({@link com.fr.general.xml.GeneralXMLTools#writeObject(XMLPrintWriter, Object)}) does not know
 * into an open "O" element. A module sets one into
 * {@link com.fr.general.xml.GeneralXMLTools#Object_XML_Writer_Finder} at start; its
 * {@link ObjectTokenizer} reads the values back.
 */
public interface ObjectXMLWriterFinder {

    /**
     * Writes a value into the "O" element just opened: first its type attribute "t", then
     * any other attribute and its content. Writes nothing when it does not know the value.
     *
     * @param writer the writer, with the "O" start tag open
     * @param obj    the value, never null
     * @return true if the value was written
     */
    boolean writeObject(XMLPrintWriter writer, Object obj);
}
