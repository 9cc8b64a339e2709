package com.fr.chart.chartglyph;

import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bitmap map: its image and the areas marked on it, by name, in the order they were read. The
 * version identifies the map file the page caches.
 */
public class MapAttr implements java.io.Serializable {

    private final String name;
    private final transient Image mapImage;
    private final Map<String, MapShapeValue> shapes = new LinkedHashMap<String, MapShapeValue>();
    private final String versionID;

    /**
     * @param name the map's name
     * @param mapImage its image
     * @param versionID a mark that changes when the map file changes
     */
    public MapAttr(String name, Image mapImage, String versionID) {
        this.name = name;
        this.mapImage = mapImage;
        this.versionID = versionID;
    }

    public String getName() {
        return name;
    }

    public Image getMapImage() {
        return mapImage;
    }

    public String getVersionID() {
        return versionID;
    }

    public void putShapeValue(String areaName, MapShapeValue value) {
        shapes.put(areaName, value);
    }

    /**
     * @param areaName the area
     * @return its outline, or null for an area the map does not have
     */
    public MapShapeValue getShapeValue(String areaName) {
        return shapes.get(areaName);
    }

    /**
     * @return the names of the areas
     */
    public Iterator shapeValuesIterator() {
        return shapes.keySet().iterator();
    }
}
