package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named script, one entry of a {@link NameJavaScriptGroup} (a hyperlink of a cell or a chart).
 */
public class NameJavaScript implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    /**
     * Reads the name attribute and the "JavaScript" child, whose "class" attribute names the kind.
     */
    public void readXML(XMLableReader reader) {
        // Attributes and children arrive in separate calls: the name on the attribute call, the
        // script on its child.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            Object js = GeneralXMLTools.readXMLable(reader);
            // A child that does not read as a JavaScript leaves the script unchanged, which is
            // null on a new entry.
            if (js instanceof JavaScript) {
                javaScript = (JavaScript) js;
            }
        }
    }

    /**
     * Writes the attributes of the enclosing element and the script child; the caller opens the element.
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null name writes no attribute, and reading then gives null again.
        if (name != null) {
            writer.attr("name", name);
        }
        GeneralXMLTools.writeXMLable(writer, javaScript, "JavaScript");
    }

    /**
     * The checked exception becomes an IllegalStateException, so callers need no handler.
     */
    public Object clone() {
        try {
            return cloneDeep();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object cloneDeep() throws CloneNotSupportedException {
        NameJavaScript cloned = (NameJavaScript) super.clone();
        if (javaScript != null) {
            // The copy gets its own script, so rewriting formulas on one entry does not reach the
            // other.
            cloned.javaScript = (JavaScript) javaScript.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof NameJavaScript && ComparatorUtils.equals(((NameJavaScript) o).name, name)
                && ComparatorUtils.equals(((NameJavaScript) o).javaScript, javaScript);
    }

    public int hashCode() {
        // Consistent with equals: a null field counts as 0.
        return (name == null ? 0 : name.hashCode()) * 31 + (javaScript == null ? 0 : javaScript.hashCode());
    }
}
