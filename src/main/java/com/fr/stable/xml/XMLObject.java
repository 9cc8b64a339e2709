package com.fr.stable.xml;

/**
 * A readable that carries a value for its {@link #readXML(XMLableReader)} to use, e.g. an index
 * known when the element was met: <code>reader.readXMLObject(new XMLObject(index) {...})</code>.
 */
public abstract class XMLObject implements XMLReadable {

    /** The value given at creation. */
    protected Object obj;

    /**
     * Keeps the value as given. Only the subclass's readXML uses it.
     */
    public XMLObject(Object obj) {
        this.obj = obj;
    }
}
