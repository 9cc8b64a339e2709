package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An HTML element under construction: a tag name, attributes, CSS classes, CSS style properties
 * and child pieces. The setters return the tag itself so calls can be chained, as in
 * {@code new Tag("form").attr("name", "f").cls("form-submit")}.
 * <p>
 * It is written as {@code <name attr="v" class="c1 c2" style="p1:v1;p2:v2">children</name>};
 * attributes and style properties keep the order they were first set in, values are escaped, and
 * void elements such as area and img get no closing tag.
 */
public class Tag implements Html {

    /**
     * Looked up with the lower-cased tag name, so "IMG" and "Br" count as void elements too.
     */
    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param",
            "source", "track", "wbr"));

    private final String name;
    /**
     * Linked maps and sets write entries in the order they were first set. Replacing the value of
     * an existing key keeps its place.
     */
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Set<String> classes = new LinkedHashSet<String>();
    private final Map<String, String> styles = new LinkedHashMap<String, String>();
    private final List<Html> children = new ArrayList<Html>();

    /**
     * A new empty element.
     *
     * @param name the tag name, such as "div"
     */
    public Tag(String name) {
        this.name = name;
    }

    /**
     * Sets an attribute, replacing an earlier value of the same name; a null value removes it.
     *
     * @param key   the attribute name
     * @param value the attribute value, written escaped
     * @return this tag
     */
    public Tag attr(String key, String value) {
        if (key != null) {
            if (value == null) {
                attributes.remove(key);
            } else {
                attributes.put(key, value);
            }
        }
        return this;
    }

    /**
     * @param key the attribute name
     * @return the attribute's value, null when it is not set
     */
    public String getAttr(String key) {
        return attributes.get(key);
    }

    /**
     * Sets a CSS style property, replacing an earlier value of the same property; a null value
     * removes it.
     *
     * @param key   the property, such as "width"
     * @param value the value, such as "100px"
     * @return this tag
     */
    public Tag css(String key, String value) {
        if (key != null) {
            if (value == null) {
                styles.remove(key);
            } else {
                styles.put(key, value);
            }
        }
        return this;
    }

    /**
     * Adds a CSS class; a class the tag already has, and a blank name, are ignored.
     *
     * @param className the class name
     * @return this tag
     */
    public Tag cls(String className) {
        // The name is stored trimmed, so " a " and "a" are the same class and are written once.
        if (className != null && className.trim().length() > 0) {
            classes.add(className.trim());
        }
        return this;
    }

    /**
     * Appends a child after the ones already there; null is ignored.
     *
     * @param child the child piece
     * @return this tag
     */
    public Tag sub(Html child) {
        if (child != null) {
            children.add(child);
        }
        return this;
    }

    public void writeHtml(PrintWriter writer) {
        // Attributes are written first, then class, then style. The class and style attributes are
        // written only when something was added.
        writer.write('<');
        writer.write(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            writeAttribute(writer, entry.getKey(), entry.getValue());
        }
        if (!classes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String c : classes) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(c);
            }
            writeAttribute(writer, "class", sb.toString());
        }
        if (!styles.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : styles.entrySet()) {
                // Each property ends with ';'. For example, width 100px and height 2px give
                // "width:100px;height:2px;".
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            writeAttribute(writer, "style", sb.toString());
        }
        writer.write('>');
        // Locale.ENGLISH keeps a default locale from changing how letters lower-case. A void
        // element that was given children still writes them and a closing tag.
        if (VOID_ELEMENTS.contains(name.toLowerCase(Locale.ENGLISH)) && children.isEmpty()) {
            return;
        }
        for (Html child : children) {
            child.writeHtml(writer);
        }
        writer.write("</");
        writer.write(name);
        writer.write('>');
    }

    public String toHtml() {
        StringWriter out = new StringWriter();
        // Flushed before reading, so everything written is in the StringWriter.
        PrintWriter writer = new PrintWriter(out);
        writeHtml(writer);
        writer.flush();
        return out.toString();
    }

    private static void writeAttribute(PrintWriter writer, String key, String value) {
        writer.write(' ');
        // The key is written as given. Only the value is escaped.
        writer.write(key);
        writer.write("=\"");
        writer.write(escape(value));
        writer.write('"');
    }

    /**
     * Escapes the characters that would end or break an attribute value.
     */
    private static String escape(String value) {
        // The value is never null here: attr and css drop null values, and class and style are
        // built from non-null strings. The value always sits in double quotes, so '"' must be
        // escaped, while a single quote may stay.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
