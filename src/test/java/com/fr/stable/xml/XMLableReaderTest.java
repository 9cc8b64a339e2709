/*
 * Checks XMLableReader and XMLPrintWriter against one recording XMLable, Node. Its readXML is
 * called once for the element's own attributes and then once for each child tag the reader hands
 * on, and it records each tag in seen. The first test parses a hand-written document and checks
 * which tags reach each object and at what depth. It also checks where the reader rests
 * afterwards, the version taken from the root, and which inputs give no reader or an error. The
 * second test writes a tree of Nodes with escaped and unusual values, then reads it back and
 * compares the fields.
 */
package com.fr.stable.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The reader's nesting rules and the writer's output read back.
 */
public class XMLableReaderTest {

    /** A node that records what its readXML saw, and reads "Node" children into sub-nodes. */
    static class Node implements XMLable {
        String name;
        int size;
        boolean flag;
        double ratio;
        Color color;
        String text;
        /**
         * Tag names from each non-attribute call, in document order; the first test compares this
         * list as a whole.
         */
        final List<String> seen = new ArrayList<String>();
        final List<Node> children = new ArrayList<Node>();

        public void readXML(XMLableReader reader) {
            // The reader makes the attribute call first, before any child call, so the typed
            // fields are set before children are handled.
            if (reader.isAttr()) {
                name = reader.getAttrAsString("name", null);
                size = reader.getAttrAsInt("size", -1);
                flag = reader.getAttrAsBoolean("flag", false);
                ratio = reader.getAttrAsDouble("ratio", 0.5);
                color = reader.getAttrAsColor("color", null);
                // Returning here keeps the attribute call out of seen.
                return;
            }
            String tag = reader.getTagName();
            seen.add(tag);
            if ("Node".equals(tag)) {
                // readXMLObject reads the whole child subtree into the new Node, so its
                // descendants (for example a1) never reach this object's readXML.
                children.add(reader.readXMLObject(new Node()));
            } else if ("Text".equals(tag)) {
                text = reader.getElementValue();
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("Node").attr("name", name).attr("size", size).attr("flag", flag)
                    .attr("ratio", ratio).attr("color", color == null ? null : String.valueOf(color.getRGB()));
            if (text != null) {
                writer.startTAG("Text").textNode(text).end();
            }
            for (Node c : children) {
                c.writeXML(writer);
            }
            writer.end();
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void childrenAreHandedOnAtTheirDepth() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n"
                + "<Node name=\"root\" size=\"7\" flag=\"TRUE\" ratio=\"x\" color=\"-16776961\">"
                + "<Node name=\"a\"><Node name=\"a1\"/><Text>inner</Text></Node>"
                + "<Text>  outer &amp; more </Text>"
                + "<Unknown deep=\"1\"><Other><More/></Other></Unknown>"
                + "<Wrapper><Node name=\"b\" size=\"2.9\"/></Wrapper>"
                + "<Empty></Empty>"
                + "</Node>";
        XMLableReader reader = XMLableReader.createXMLableReader(xml);
        Node root = new Node();
        // readXMLObject returns the very object it was given.
        assertSame(root, reader.readXMLObject(root));

        // attributes of the element itself, typed, with defaults for absent or unreadable values
        assertEquals("root", root.name);
        assertEquals(7, root.size);
        assertTrue(root.flag);
        // "x" does not parse as a double, so the default 0.5 is kept.
        assertEquals(0.5, root.ratio, 0);
        assertEquals(Color.BLUE, root.color);
        // The entity is decoded, and the leading and trailing spaces of the text are kept.
        assertEquals("  outer & more ", root.text);

        // a child read into its own object is not handed to the parent again; the unknown child
        // and the wrapper are passed through, so the parent sees their descendants
        assertEquals(Arrays.asList("Node", "Text", "Unknown", "Other", "More", "Wrapper", "Node", "Empty"),
                root.seen);
        assertEquals(2, root.children.size());
        Node a = root.children.get(0);
        assertEquals("a", a.name);
        assertEquals(-1, a.size);
        assertEquals("inner", a.text);
        assertEquals(1, a.children.size());
        assertEquals("a1", a.children.get(0).name);
        // b's size attribute "2.9" is read as the int 2.
        assertEquals(2, root.children.get(1).size);

        // after reading, the reader is back on the root element
        assertTrue(reader.isAttr());
        assertEquals("Node", reader.getTagName());
        assertEquals("root", reader.getAttrAsString("name", null));
        assertNull(reader.getAttrAsString("missing", null));

        // a readable that reads its element into another object takes the children with it
        final List<String> outer = new ArrayList<String>();
        final Node inner = new Node();
        XMLableReader.createXMLableReader("<R><Node name=\"n\"/></R>").readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                outer.add(r.getTagName());
                if (r.isAttr()) {
                    // Reading the current element into inner, during the attribute call, consumes
                    // its children, so the outer readable sees only "R".
                    r.readXMLObject(inner);
                }
            }
        });
        assertEquals(Arrays.asList("R"), outer);
        assertEquals("n", inner.children.get(0).name);

        // the document version comes from the root element
        XMLVersion v = XMLableReader.createXMLableReader("<W xmlVersion=\"6.5.2\"/>").getXMLVersion();
        assertTrue(v.isAfterREPORT_REFECT_FOR65_XML_VERSION());
        assertFalse(v.isAfterREPORT_REFECT_FOR65_4_XML_VERSION());
        assertTrue(v.isBefore702_FOR_CHART_PIE());
        // "6.5.2" reports getVersion 6.5.
        assertEquals(6.5, v.getVersion(), 0);
        // The first document's root has no xmlVersion, and it does not count as before that
        // version.
        assertFalse(reader.getXMLVersion().isBefore702_FOR_CHART_PIE());
        // a document without an element gives no reader; a broken one is an error
        assertNull(XMLableReader.createXMLableReader("<?xml version=\"1.0\"?>\n<!-- none -->"));
        assertNull(XMLableReader.createXMLableReader(new ByteArrayInputStream(new byte[0])));
        try {
            XMLableReader.createXMLableReader("<a><b></a>");
            org.junit.Assert.fail("not well-formed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void writtenXMLReadsBack() throws Exception {
        Node root = new Node();
        // Quote, angle brackets, ampersand, newline and tab must all be escaped in the attribute;
        // XML attribute normalisation would otherwise turn the newline and tab into spaces.
        root.name = "q\"<&>\n\tx";
        root.size = 3;
        root.flag = true;
        root.ratio = 1.25;
        root.color = new Color(10, 20, 30, 40);
        // An XML parser turns a literal CR LF into LF, so the equality at the end requires the
        // writer to encode the CR; "]]>" and "<b>" must survive as text.
        root.text = "line1\r\nline2 <b> & ]]>";
        Node child = new Node();
        child.name = null;
        child.text = "c";
        root.children.add(child);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        root.writeXML(writer);
        String xml = out.toString();
        // a null attribute is not written; children are indented, text is kept as is
        assertFalse(xml.contains("name=\"null\""));
        // The child's name is null and so omitted, which makes size its first attribute; it sits
        // on a new line indented two spaces.
        assertTrue(xml, xml.contains("\n  <Node size=\"0\""));

        Node back = XMLableReader.createXMLableReader(xml).readXMLObject(new Node());
        assertEquals(root.name, back.name);
        assertEquals(3, back.size);
        assertTrue(back.flag);
        assertEquals(1.25, back.ratio, 0);
        // Color.equals compares getRGB, so this also checks that alpha 40 survives the round trip.
        assertEquals(root.color, back.color);
        assertEquals(root.text, back.text);
        assertEquals(1, back.children.size());
        assertNull(back.children.get(0).name);
        assertEquals("c", back.children.get(0).text);

        try {
            // attr has no open start tag to attach to, so it throws.
            XMLPrintWriter.create(new StringWriter()).attr("a", "b");
            org.junit.Assert.fail("attr outside a start tag");
        } catch (IllegalStateException expected) {
        }
    }
}
