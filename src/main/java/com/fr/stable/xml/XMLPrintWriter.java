package com.fr.stable.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML element by element: {@link #startTAG(String)} opens an element, {@link #attr} adds
 * attributes to the element just opened (a null value is skipped), {@link #textNode(String)} adds
 * text and {@link #end()} closes the innermost open element. Elements nest as the calls nest:
 * <pre>
 *   writer.startTAG("A").attr("x", 1);
 *   writer.startTAG("B").textNode("t").end();
 *   writer.end();                 // &lt;A x="1"&gt;&lt;B&gt;t&lt;/B&gt;&lt;/A&gt;
 * </pre>
 * Child elements are indented; an element that holds text gets no added whitespace, so its text
 * reads back unchanged.
 */
public class XMLPrintWriter {

    private static final String INDENT = "  ";

    private final Writer out;
    /** The open elements, innermost last. */
    private final List<Level> levels = new ArrayList<Level>();
    /** Whether the innermost start tag still waits for attributes (not yet closed by '>'). */
    private boolean startTagOpen = false;
    /**
     * Lets a second top-level element start on a new line without putting a blank line before the
     * first.
     */
    private boolean anyElement = false;

    /**
     * The two flags decide the layout at end(). hasChild means the closing tag goes on its own
     * line; hasText means no whitespace is added, so the text is not changed.
     */
    private static final class Level {
        final String tag;
        boolean hasChild;
        boolean hasText;

        Level(String tag) {
            this.tag = tag;
        }
    }

    protected XMLPrintWriter(Writer out) {
        if (out == null) {
            throw new IllegalArgumentException("writer");
        }
        this.out = out;
    }

    /**
     * A writer of an XML document in UTF-8 onto a stream; the XML declaration is written at once.
     *
     * @param out the stream
     * @return the writer
     */
    public static XMLPrintWriter create(OutputStream out) {
        // The UTF-8 encoding must match the declaration written next. The declaration has to come
        // before any element.
        XMLPrintWriter writer = new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        return writer;
    }

    /**
     * A writer of XML elements onto a character writer (no XML declaration).
     *
     * @param out the character writer
     * @return the writer
     */
    public static XMLPrintWriter create(Writer out) {
        return new XMLPrintWriter(out);
    }

    /**
     * Opens an element inside the innermost open one.
     *
     * @param tag the element name
     * @return this writer
     */
    public XMLPrintWriter startTAG(String tag) {
        if (tag == null || tag.length() == 0) {
            throw new IllegalArgumentException("empty tag name");
        }
        // The parent's start tag gets its '>' before the child's '<'. After this no more
        // attributes can be added to the parent.
        closeStartTag();
        Level parent = innermost();
        if (parent != null) {
            parent.hasChild = true;
            // Whitespace added here would become part of the parent's text when it is read back.
            if (!parent.hasText) {
                newLine(levels.size());
            }
        } else if (anyElement) {
            write("\n");
        }
        anyElement = true;
        levels.add(new Level(tag));
        write("<");
        write(tag);
        startTagOpen = true;
        return this;
    }

    /**
     * Adds an attribute to the element just opened; a null value writes nothing.
     *
     * @param name  the attribute name
     * @param value the value
     * @return this writer
     */
    public XMLPrintWriter attr(String name, String value) {
        // A null value is dropped even after the start tag has closed, so it never throws. Only a
        // non-null attribute outside a start tag is refused.
        if (value == null) {
            return this;
        }
        if (!startTagOpen) {
            throw new IllegalStateException("attr(\"" + name + "\") outside a start tag");
        }
        write(" ");
        write(name);
        write("=\"");
        write(escape(value, true));
        write("\"");
        return this;
    }

    /** Adds an attribute written with the value's toString(); a null value writes nothing. */
    public XMLPrintWriter attr(String name, Object value) {
        return attr(name, value == null ? null : value.toString());
    }

    /**
     * The primitive forms never pass null, so they are always written; for example, attr("w", 1.0)
     * writes w="1.0".
     */
    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, short value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, char value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Adds text to the innermost open element; null writes nothing.
     *
     * @param text the text
     * @return this writer
     */
    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        Level level = innermost();
        if (level == null) {
            throw new IllegalStateException("textNode outside an element");
        }
        // An empty string still closes the start tag and marks the element as holding text, so it
        // ends as <A></A> rather than <A/>.
        closeStartTag();
        level.hasText = true;
        write(escape(text, false));
        return this;
    }

    /**
     * Closes the innermost open element.
     *
     * @return this writer
     */
    public XMLPrintWriter end() {
        if (levels.isEmpty()) {
            throw new IllegalStateException("end() without an open element");
        }
        Level level = levels.remove(levels.size() - 1);
        // The start tag is still open only when nothing was written inside, so the element is
        // written as <A .../>.
        if (startTagOpen) {
            write("/>");
            startTagOpen = false;
        } else {
            // Worked layout for <A><B/></A>: B is indented by one INDENT at depth 1. After A is
            // removed, levels.size() is 0, so </A> goes on a new line with no indent.
            if (level.hasChild && !level.hasText) {
                newLine(levels.size());
            }
            write("</");
            write(level.tag);
            write(">");
        }
        // The outermost element is complete, so the document reaches the stream without the caller
        // flushing.
        if (levels.isEmpty()) {
            flush();
        }
        return this;
    }

    /** Flushes the underlying writer. */
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            // IOException is wrapped unchecked, so no writing method declares it.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Closes the elements still open, then the underlying writer. */
    public void close() {
        // Open elements are closed first, so the output ends well-formed before the writer closes.
        while (!levels.isEmpty()) {
            end();
        }
        try {
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Level innermost() {
        return levels.isEmpty() ? null : levels.get(levels.size() - 1);
    }

    private void closeStartTag() {
        if (startTagOpen) {
            write(">");
            startTagOpen = false;
        }
    }

    private void newLine(int depth) {
        write("\n");
        for (int i = 0; i < depth; i++) {
            write(INDENT);
        }
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Escapes markup characters. In attributes also tabs and line ends, which a parser would
     * otherwise turn into spaces; in text a carriage return, which it would drop. Characters that
     * XML 1.0 does not allow are left out.
     */
    static String escape(String s, boolean inAttr) {
        // The builder is made only at the first character that changes, so a string that needs no
        // escaping is returned as the same object.
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String rep = null;
            switch (c) {
                case '&':
                    rep = "&amp;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case '>':
                    rep = "&gt;";
                    break;
                case '"':
                    // A quote is escaped only in attributes, whose values this writer puts in
                    // double quotes.
                    rep = inAttr ? "&quot;" : null;
                    break;
                case '\r':
                    // A carriage return is escaped in both attributes and text. A tab or line feed
                    // in text is written as it is.
                    rep = "&#13;";
                    break;
                case '\n':
                    rep = inAttr ? "&#10;" : null;
                    break;
                case '\t':
                    rep = inAttr ? "&#9;" : null;
                    break;
                default:
                    // Other control characters below 0x20, and U+FFFE and U+FFFF, are dropped
                    // rather than escaped, because XML 1.0 cannot hold them even as character
                    // references.
                    if (c < 0x20 || c == 0xFFFE || c == 0xFFFF) {
                        rep = "";
                    }
            }
            if (rep != null) {
                if (sb == null) {
                    sb = new StringBuilder(s.length() + 16);
                    // Copies the unchanged part before the first replaced character.
                    sb.append(s, 0, i);
                }
                sb.append(rep);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }
}
