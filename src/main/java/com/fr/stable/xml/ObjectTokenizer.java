package com.fr.stable.xml;

/**
 * Reads the values of "O" elements whose type the general reader
 * ({@link com.fr.general.xml.GeneralXMLTools#readObject(XMLableReader)}) does not know. A module
 * sets one into {@link com.fr.general.xml.GeneralXMLTools#Object_Tokenizer} at start.
 */
public interface ObjectTokenizer {

    /**
     * Reads the value of the current "O" element.
     *
     * @param reader the reader, on the "O" element
     * @param type   the element's type attribute "t"
     * @return the value, or null if this tokenizer does not know the type either
     */
    Object tokenizerObject(XMLableReader reader, String type);
}
