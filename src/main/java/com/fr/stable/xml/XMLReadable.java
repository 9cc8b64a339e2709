package com.fr.stable.xml;

/**
 * An object that reads itself from XML. {@link XMLableReader#readXMLObject(XMLReadable)} calls
 * {@link #readXML(XMLableReader)} once on the element itself ({@link XMLableReader#isAttr()}) and
 * then once for each child element ({@link XMLableReader#isChildNode()}).
 */
public interface XMLReadable {

    /**
     * Reads the part of the element that the reader is on: its attributes, or one child.
     *
     * @param reader the reader, on the element or on one of its children
     */
    void readXML(XMLableReader reader);
}
