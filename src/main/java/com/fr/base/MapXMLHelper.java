package com.fr.base;

import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapShapeValue;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bitmap maps of the server, read from resources/chartmap of the environment. A map NAME is
 * the file NAME.xml:
 * <pre>
 * &lt;MapAttr image="NAME.png"&gt;
 *   &lt;Area name="..." markType="0" layerTo="sub map" value="data key"&gt;&lt;P x="10" y="20"/&gt;...&lt;/Area&gt;
 * &lt;/MapAttr&gt;
 * </pre>
 * with its image beside it. A map is read when first asked for, and read again when its file
 * changes.
 */
public class MapXMLHelper implements MapHelper {

    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static MapXMLHelper instance;

    /**
     * Maps by name, each stamped with its file's modification time. It is only used while holding
     * this object's lock.
     */
    private final Map<String, MapAttr> maps = new HashMap<String, MapAttr>();

    private MapXMLHelper() {
    }

    public static synchronized MapXMLHelper getInstance() {
        if (instance == null) {
            instance = new MapXMLHelper();
        }
        return instance;
    }

    /**
     * @return the folder of the bitmap maps
     */
    public static String mapPath() {
        Env env = FRContext.getCurrentEnv();
        // With no environment, the folder is resolved against the working directory ".".
        return StableUtils.pathJoin(env == null ? "." : env.getPath(), "resources", "chartmap");
    }

    /**
     * The map of a name.
     *
     * @param mapName the name
     * @return the map (a MapAttr), or null when there is no such map or it cannot be read
     */
    public synchronized Object getMapAttr(String mapName) {
        if (mapName == null) {
            return null;
        }
        File file = new File(mapPath(), mapName + ".xml");
        // When the file is gone, the cached map is dropped too, so a deleted map is never served
        // from the cache.
        if (!file.isFile()) {
            maps.remove(mapName);
            return null;
        }
        // The XML file's modification time is the version. A change to the image alone leaves it
        // equal, so the image is not read again.
        String version = String.valueOf(file.lastModified());
        MapAttr map = maps.get(mapName);
        // The map is read again when it is not cached or its file changed. A failed read drops the
        // entry, so the next call tries again.
        if (map == null || !version.equals(map.getVersionID())) {
            map = readMap(mapName, file, version);
            if (map == null) {
                maps.remove(mapName);
            } else {
                maps.put(mapName, map);
            }
        }
        return map;
    }

    /**
     * The names of the bitmap maps in the map folder (the NAME of each NAME.xml), sorted.
     *
     * @return the names, none when the folder is missing
     */
    public String[] mapAllNames() {
        // listFiles gives null when the folder is missing or cannot be read, and the result is
        // then empty.
        File[] files = new File(mapPath()).listFiles();
        List<String> names = new ArrayList<String>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // The suffix check is case-sensitive, so "a.XML" is not listed.
                if (files[i].isFile() && name.endsWith(".xml")) {
                    names.add(name.substring(0, name.length() - ".xml".length()));
                }
            }
        }
        Collections.sort(names);
        return names.toArray(new String[names.size()]);
    }

    private static MapAttr readMap(String mapName, File file, String version) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            if (reader == null) {
                return null;
            }
            // The image defaults to NAME.png and is resolved in the folder of the XML file.
            String imageName = reader.getAttrAsString("image", mapName + ".png");
            // A missing image file throws, which makes the whole map unreadable. An image in a
            // format with no reader is null, and the map is made without one.
            Image image = ImageIO.read(new File(file.getParentFile(), imageName));
            final MapAttr map = new MapAttr(mapName, image, version);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Area".equals(r.getTagName())) {
                        // An Area with no name still has its points read, but the area is then
                        // dropped.
                        final String name = r.getAttrAsString("name", null);
                        int markType = r.getAttrAsInt("markType", 0);
                        final List<Point> points = new ArrayList<Point>();
                        r.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader p) {
                                if (p.isChildNode() && "P".equals(p.getTagName())) {
                                    // A point missing x or y gets 0 for it.
                                    points.add(new Point(p.getAttrAsInt("x", 0), p.getAttrAsInt("y", 0)));
                                }
                            }
                        });
                        if (name != null) {
                            map.putShapeValue(name, new MapShapeValue(points.toArray(new Point[points.size()]), markType));
                            String layerTo = r.getAttrAsString("layerTo", null);
                            if (layerTo != null) {
                                map.putLayerTo(name, layerTo);
                            }
                            String value = r.getAttrAsString("value", null);
                            if (value != null) {
                                map.putNameToValue(name, value);
                            }
                        }
                    }
                }
            });
            return map;
        } catch (Exception e) {
            // Every failure, including one while parsing, is logged and reported as no map. It is
            // never thrown.
            FRContext.getLogger().error("Cannot read the map " + file + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closing a file that was read
                }
            }
        }
    }
}
