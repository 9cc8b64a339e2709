package com.fr.plugin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * An installed plug-in: its node name (the folder under plugins/ and the prefix of its jars in
 * lib/), its display name and whether it is active. Its description lives in plugin.xml in its
 * folder, whose root element holds an "active" element.
 */
public class Plugin {

    private final String nodeName;
    private final String name;
    private boolean active;

    /**
     * @param nodeName the plug-in's folder name and jar prefix
     * @param name     its display name
     * @param active   whether it is switched on
     */
    public Plugin(String nodeName, String name, boolean active) {
        this.nodeName = nodeName;
        this.name = name;
        this.active = active;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes this plug-in's active state into its plugin.xml: the text of the root's "active"
     * element becomes "true" or "false" (the element is added when missing); the rest of the file
     * stays as it is.
     *
     * @param pluginXml the plug-in's plugin.xml
     * @throws Exception when the file is missing, is not XML or cannot be written
     */
    public void modifyActive(File pluginXml) throws Exception {
        // Checked up front so that a missing file gives a FileNotFoundException naming the path,
        // not a parser error.
        if (pluginXml == null || !pluginXml.isFile()) {
            throw new FileNotFoundException("No plugin.xml at " + pluginXml);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // These two features stop a DOCTYPE in the file from making the parser read another file
        // or URL. isActive parses the same way.
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = f.newDocumentBuilder().parse(pluginXml);
        Element root = doc.getDocumentElement();
        Element activeEl = null;
        // Only direct children of the root are searched, and the first "active" wins. This matches
        // isActive; later duplicates and deeper elements are left as they are.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "active".equals(((Element) n).getTagName())) {
                activeEl = (Element) n;
                break;
            }
        }
        if (activeEl == null) {
            activeEl = doc.createElement("active");
            root.appendChild(activeEl);
        }
        // setTextContent replaces every child of the element with one text node.
        activeEl.setTextContent(String.valueOf(active));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The file is opened, and so truncated, only after parsing and editing have succeeded. A
        // bad file therefore stays unchanged.
        try (OutputStream out = new FileOutputStream(pluginXml)) {
            t.transform(new DOMSource(doc), new StreamResult(out));
        }
    }

    public String toString() {
        return nodeName + "(" + name + ")";
    }
}
