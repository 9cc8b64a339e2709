package com.fr.stable.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Whole-document helpers: write an object as an XML document onto a stream, read one back.
 */
public class XMLTools {

    /**
     * Holds static helpers only, and is never instantiated.
     */
    private XMLTools() {
    }

    /**
     * Writes an object as an XML document in UTF-8 (declaration, then the object's elements).
     * The stream is flushed, not closed.
     *
     * @param xmlWriter the object
     * @param out       the stream
     */
    public static void writeOutputStreamXML(XMLWriter xmlWriter, OutputStream out) {
        // create has already written the XML declaration before the object's elements.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlWriter.writeXML(writer);
        // Flushes the character writer's encoder buffer into the stream but leaves the caller's
        // stream open.
        writer.flush();
    }

    /**
     * Reads an XML document from a stream into an object (its root element through
     * {@link XMLableReader#readXMLObject(XMLReadable)}). An empty stream leaves the object as it is.
     *
     * @param readable the object
     * @param in       the stream; not closed here
     * @throws IOException when the stream is not well-formed XML
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws IOException {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // A null reader means the stream held no element, so the readable is left untouched.
        if (reader != null) {
            reader.readXMLObject(readable);
        }
    }
}
