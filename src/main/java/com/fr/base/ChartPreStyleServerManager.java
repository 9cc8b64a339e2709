package com.fr.base;

import com.fr.chart.base.AttrFillStyle;
import com.fr.file.EnvXMLFileHolder;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's preset chart colour styles, kept in chartprestyle.xml of the environment's
 * resources: named fill styles, the one charts use when their own fill is automatic, and the keys
 * of the online map sources the chart pages load their GIS maps from.
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "chartprestyle.xml";

    private static final String ROOT_TAG = "ChartPreStyleManager";

    private static final EnvXMLFileHolder<ChartPreStyleServerManager> HOLDER = new EnvXMLFileHolder<ChartPreStyleServerManager>(ChartPreStyleServerManager::new);

    /**
     * LinkedHashMap keeps the file's order, so writeXML writes the presets in the order they were
     * read.
     */
    private final Map<String, AttrFillStyle> styles = new LinkedHashMap<String, AttrFillStyle>();
    /**
     * Names a key of styles; a name without a preset makes getCurrentPreStyle return null.
     */
    private String currentStyle = "";
    private String baiduSource = "";
    private String googleSource = "";

    /**
     * @return the presets of the current environment, read from its chartprestyle.xml on first use
     */
    public static ChartPreStyleServerManager getInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    /**
     * @param name a preset name
     * @return true when a preset of that name exists
     */
    public synchronized boolean containsName(String name) {
        return name != null && styles.containsKey(name);
    }

    /**
     * @param name a preset name
     * @return the fill style of the preset, null when there is none
     */
    public synchronized AttrFillStyle getPreStyle(String name) {
        return name == null ? null : styles.get(name);
    }

    /**
     * A null name or style is passed over. The style takes its key as its own name so the two
     * agree; a second preset of the same name replaces the first.
     */
    private synchronized void putPreStyle(String name, AttrFillStyle style) {
        if (name != null && style != null) {
            style.setFillStyleName(name);
            styles.put(name, style);
        }
    }

    /**
     * @return the fill style charts with an automatic fill use, null when none is set
     */
    public synchronized AttrFillStyle getCurrentPreStyle() {
        return styles.get(currentStyle);
    }

    /**
     * @return the key of the Baidu map source, empty when none is set
     */
    public String getBaiduSource() {
        return baiduSource;
    }

    /**
     * @return the key of the Google map source, empty when none is set
     */
    public String getGoogleSource() {
        return googleSource;
    }

    public void readXML(XMLableReader reader) {
        // The root's attributes: only currentStyle is read, and a missing one gives "".
        if (reader.isAttr()) {
            currentStyle = reader.getAttrAsString("currentStyle", "");
            return;
        }
        String tagName = reader.getTagName();
        if ("ChartPreStyle".equals(tagName)) {
            // Read before going down into the element, as the name is an attribute of
            // ChartPreStyle itself; final so the inner reader can use it.
            final String name = reader.getAttrAsString("name", null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only AttrFillStyle children make a preset; other children are passed over.
                    if (r.isChildNode() && AttrFillStyle.XML_TAG.equals(r.getTagName())) {
                        putPreStyle(name, r.readXMLObject(new AttrFillStyle()));
                    }
                }
            });
        } else if ("MapSource".equals(tagName)) {
            // Missing keys become "", which the getters report as none set.
            baiduSource = reader.getAttrAsString("baidu", "");
            googleSource = reader.getAttrAsString("google", "");
        }
    }

    /**
     * The same shape readXML takes: root attribute, each preset with its fill style inside, then
     * MapSource.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(ROOT_TAG).attr("currentStyle", currentStyle);
        for (Map.Entry<String, AttrFillStyle> e : styles.entrySet()) {
            writer.startTAG("ChartPreStyle").attr("name", e.getKey());
            e.getValue().writeXML(writer);
            writer.end();
        }
        writer.startTAG("MapSource").attr("baidu", baiduSource).attr("google", googleSource).end();
        writer.end();
    }

    /**
     * Shallow: the copy shares the styles map with this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
