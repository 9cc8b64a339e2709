package com.fr.file;

import com.fr.base.ConfigManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Keeps the web application's web.xml in step with the server configuration: the report
 * servlet's servlet-mapping takes the path that {@link ConfigManager#getServletMapping()} gives.
 */
public class WebXmlConfigManager {

    /** The servlet whose mapping follows the configuration. */
    public static final String REPORT_SERVLET_CLASS = "com.fr.web.ReportServlet";

    private final ConfigManager config;
    private final File webXml;

    /**
     * @param config the configuration
     * @param webXml the web.xml file
     */
    public WebXmlConfigManager(ConfigManager config, File webXml) {
        this.config = config;
        this.webXml = webXml;
    }

    /**
     * Sets the url-pattern of each servlet-mapping of the report servlet to "/" and the
     * configured mapping, and writes web.xml back when that changed it. A missing web.xml is left
     * missing.
     *
     * @throws IOException when web.xml cannot be read, parsed or written
     */
    public void saveServletMapping() throws IOException {
        if (webXml == null || !webXml.isFile()) {
            return;
        }
        // For example, the mapping "ReportServer" gives "/ReportServer".
        String pattern = "/" + config.getServletMapping();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getLocalName and the "*" lookups work whether or not
            // web.xml declares a namespace.
            f.setNamespaceAware(true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // The parse does not fetch a DTD that the DOCTYPE names.
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = f.newDocumentBuilder().parse(webXml);
            // Names are collected first because a mapping refers to its servlet by servlet-name,
            // not by class. Several servlets may use the class.
            Set<String> names = new HashSet<String>();
            NodeList servlets = doc.getElementsByTagNameNS("*", "servlet");
            for (int i = 0; i < servlets.getLength(); i++) {
                Element s = (Element) servlets.item(i);
                if (REPORT_SERVLET_CLASS.equals(childText(s, "servlet-class"))) {
                    names.add(childText(s, "servlet-name"));
                }
            }
            boolean changed = false;
            NodeList mappings = doc.getElementsByTagNameNS("*", "servlet-mapping");
            for (int i = 0; i < mappings.getLength(); i++) {
                Element m = (Element) mappings.item(i);
                if (!names.contains(childText(m, "servlet-name"))) {
                    continue;
                }
                Element url = child(m, "url-pattern");
                // The text is compared trimmed, and only a different pattern marks a change, so an
                // unchanged file is not rewritten. A mapping without url-pattern is left alone.
                if (url != null && !pattern.equals(url.getTextContent().trim())) {
                    url.setTextContent(pattern);
                    changed = true;
                }
            }
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                try (OutputStream out = new FileOutputStream(webXml)) {
                    t.transform(new DOMSource(doc), new StreamResult(out));
                }
            }
        } catch (IOException e) {
            // IOExceptions pass as they are; parser and transformer errors are wrapped with the
            // file's name.
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot update " + webXml + ": " + e.getMessage(), e);
        }
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // The local name matches in any namespace, and only the first such child is taken.
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        Element c = child(parent, localName);
        return c == null ? null : c.getTextContent().trim();
    }
}
