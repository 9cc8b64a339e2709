package com.fr.stable.xml;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document into {@link XMLReadable} objects.
 * <p>
 * {@link #readXMLObject(XMLReadable)} reads the element that the reader is on into a readable: it
 * calls the readable's readXML once on the element itself ({@link #isAttr()} true, the element's
 * attributes readable), then once for each child element in document order ({@link #isChildNode()}
 * true, {@link #getTagName()} and the getAttrAs* methods answer for that child). A readable that
 * wants the inside of a child calls readXMLObject (with itself or another readable) or
 * {@link #getElementValue()} while it is on that child. A child that it does not take so is a
 * wrapper: its own children are handed on to the same readable, as if they were its children.
 * Children of unknown names are thus passed over (nothing reads them), and writers that nest an
 * element of their own inside the one that their caller opened read back.
 * <p>
 * The document is parsed with the JDK's DOM parser (no DTD or external entity is loaded).
 */
public class XMLableReader {

    /**
     * Read once, from the root element. Every reader method answers the same version for the whole
     * document.
     */
    private final XMLVersion version;
    /** The element that the reader is on. */
    private Element current;
    /** True while the readable reads the element itself, false while it reads one child. */
    private boolean attr;
    /** Whether the inside of the current element has been taken (read into an object or as text). */
    private boolean taken;

    protected XMLableReader(Element root) {
        this.current = root;
        this.attr = true;
        // An absent attribute gives null, which valueOf turns into CURRENT.
        String v = root.hasAttribute(XMLVersion.ATTR_NAME) ? root.getAttribute(XMLVersion.ATTR_NAME) : null;
        this.version = XMLVersion.valueOf(v);
    }

    /**
     * A reader on the root element of a document read from a stream (the encoding from the XML
     * declaration, UTF-8 by default). The caller closes the stream.
     *
     * @param in the stream
     * @return the reader, or null when the stream holds no element (empty, or a declaration only)
     * @throws IOException when the stream cannot be read or is not well-formed XML
     */
    public static XMLableReader createXMLableReader(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // The whole stream is read into memory. The parser then finds the encoding from the BOM or
        // the declaration.
        return createXMLableReader(in.readAllBytes());
    }

    /**
     * A reader on the root element of a document read from characters.
     */
    public static XMLableReader createXMLableReader(Reader in) throws IOException {
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        // Reader.read blocks until it has at least one character or reaches the end, and -1 ends
        // the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        return createXMLableReader(sb.toString());
    }

    /**
     * A reader on the root element of a document held in a string.
     */
    public static XMLableReader createXMLableReader(String xml) throws IOException {
        // A text without an element is "nothing to read" (null) rather than a parse error.
        if (xml == null || !hasElement(xml)) {
            return null;
        }
        // The characters are already decoded, so the parser does not use any encoding named in the
        // declaration.
        return create(new InputSource(new StringReader(xml)));
    }

    /**
     * A reader on the root element of a document held in bytes.
     */
    public static XMLableReader createXMLableReader(byte[] xml) throws IOException {
        if (xml == null) {
            return null;
        }
        // UTF-16 markup cannot be found byte by byte, so those documents skip the element check
        // and the parser decides.
        boolean utf16 = xml.length >= 2 && ((xml[0] == (byte) 0xFE && xml[1] == (byte) 0xFF)
                || (xml[0] == (byte) 0xFF && xml[1] == (byte) 0xFE));
        // ISO-8859-1 keeps each byte, enough to find the markup of any ASCII-based encoding
        if (!utf16 && !hasElement(new String(xml, StandardCharsets.ISO_8859_1))) {
            return null;
        }
        return create(new InputSource(new ByteArrayInputStream(xml)));
    }

    /** Whether a text holds the start of an element (not only a declaration or comments). */
    private static boolean hasElement(String xml) {
        // Only a '<' followed by a name character counts. "<?xml ...?>", "<!-- -->", "<!DOCTYPE",
        // "</a>" and "< a" do not count; "<a>" does.
        for (int i = xml.indexOf('<'); i >= 0 && i + 1 < xml.length(); i = xml.indexOf('<', i + 1)) {
            char c = xml.charAt(i + 1);
            if (c != '?' && c != '!' && c != '/' && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    private static XMLableReader create(InputSource source) throws IOException {
        Document doc;
        try {
            doc = builder().parse(source);
        } catch (SAXException e) {
            throw new IOException("Not well-formed XML: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        return root == null ? null : new XMLableReader(root);
    }

    private static DocumentBuilder builder() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Coalescing joins CDATA with the text around it, and ignoring comments keeps them out
            // of the node list, so getElementValue sees one text run.
            f.setNamespaceAware(false);
            f.setCoalescing(true);
            f.setIgnoringComments(true);
            // No external DTD, schema or entity is loaded, so parsing reads nothing beyond the
            // given input.
            f.setExpandEntityReferences(false);
            f.setXIncludeAware(false);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(null);
            return b;
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads the element that the reader is on into a readable: first the element itself, then
     * its children (see the class comment). Afterwards the reader is back on that element.
     *
     * @param readable the object to read into; null passes over the element
     * @return the readable given
     */
    public <T extends XMLReadable> T readXMLObject(T readable) {
        Element el = current;
        boolean savedAttr = attr;
        // A null readable passes over the element, and taken is still set, so its children are not
        // handed on either.
        if (readable != null) {
            attr = true;
            // The readable must call getElementValue or readXMLObject during the pass on the
            // element itself, or the children are handed to it one by one.
            taken = false;
            readable.readXML(this);
            // Nested reads inside readXML may have moved the reader, so the children are handed on
            // from this element.
            current = el;
            // a readable that read its own element into something else (or as text) has taken
            // the children already
            if (!taken) {
                handOnChildren(el, readable);
            }
        }
        current = el;
        // The caller may be in the middle of reading a child, so the reader goes back to that
        // element and mode.
        attr = savedAttr;
        // The caller's handOnChildren must not hand these children on again. For example, a
        // readable on child B that calls readXMLObject(x) gives B's children to x only.
        taken = true;
        return readable;
    }

    /**
     * Hands each child element of an element to the readable; the children of a child that the
     * readable does not take are handed on in their turn.
     */
    private void handOnChildren(Element el, XMLReadable readable) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, comments and other nodes are never handed on; only elements are.
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            current = child;
            // A child reached through a wrapper is still a child pass, never an isAttr pass.
            attr = false;
            taken = false;
            readable.readXML(this);
            // Resets the position, because a nested readXMLObject may have ended elsewhere.
            current = child;
            if (!taken) {
                handOnChildren(child, readable);
            }
        }
    }

    /**
     * @return true while the readable reads the element given to readXMLObject itself
     */
    public boolean isAttr() {
        return attr;
    }

    /**
     * @return true while the readable reads one child of that element
     */
    public boolean isChildNode() {
        return !attr;
    }

    /**
     * @return the name of the element that the reader is on
     */
    public String getTagName() {
        return current.getTagName();
    }

    /**
     * The text inside the current element (its text and CDATA parts joined). Reading it takes the
     * element: its children are not handed on.
     *
     * @return the text, or null when the element holds none
     */
    public String getElementValue() {
        // The element counts as taken even when no text is found, so its children are not handed
        // on.
        taken = true;
        StringBuilder sb = new StringBuilder();
        boolean hasElement = false;
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            short type = n.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            } else if (type == Node.ELEMENT_NODE) {
                hasElement = true;
            }
        }
        // Whitespace between child elements (indentation) counts as no text. An element with only
        // text keeps its whitespace: <V> </V> gives " ".
        if (sb.length() == 0 || (hasElement && sb.toString().trim().length() == 0)) {
            return null;
        }
        return sb.toString();
    }

    /**
     * @return the format version of the document (root attribute "xmlVersion")
     */
    public XMLVersion getXMLVersion() {
        return version;
    }

    private String attrValue(String name) {
        // A present but empty attribute is returned as it is, so the getAttrAs* methods give the
        // default only when the attribute is absent.
        if (name == null || name.length() == 0 || !current.hasAttribute(name)) {
            return null;
        }
        return current.getAttribute(name);
    }

    /**
     * @param name         attribute name
     * @param defaultValue the value when the attribute is absent
     * @return the attribute of the current element
     */
    public String getAttrAsString(String name, String defaultValue) {
        String v = attrValue(name);
        return v == null ? defaultValue : v;
    }

    /**
     * @return the attribute as "true"/"false" (any case); absent or other text gives the default
     */
    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String v = attrValue(name);
        if (v == null) {
            return defaultValue;
        }
        v = v.trim();
        // Any other text, such as "yes" or "1", gives the default.
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * @return the attribute as a whole number (a decimal is cut to its whole part); absent or not
     *         a number gives the default
     */
    public int getAttrAsInt(String name, int defaultValue) {
        String v = attrValue(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                // A decimal is cut toward zero ("2.9" gives 2, "-2.9" gives -2). The cast
                // saturates, so "3000000000" gives 2147483647, and "NaN" gives 0.
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * @return the attribute as a number; absent or not a number gives the default
     */
    public double getAttrAsDouble(String name, double defaultValue) {
        String v = attrValue(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The attribute as a colour: an ARGB integer as written by Color.getRGB(), or "#RRGGBB".
     *
     * @return the colour; absent or unreadable gives the default
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        String v = attrValue(name);
        if (v == null || v.trim().length() == 0) {
            return defaultValue;
        }
        v = v.trim();
        try {
            if (v.startsWith("#")) {
                // #RRGGBB is opaque, because Color(int) ignores the top byte. Eight hex digits
                // from 80000000 upward exceed the int range and give the default.
                return new Color(Integer.parseInt(v.substring(1), 16));
            }
            // Parsed as a long, then narrowed, so both the signed "-16777216" that getRGB writes
            // and the unsigned "4278190080" read as opaque black.
            return new Color((int) Long.parseLong(v), true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
