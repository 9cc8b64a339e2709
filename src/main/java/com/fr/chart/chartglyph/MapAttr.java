package com.fr.chart.chartglyph;

import java.awt.Image;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bitmap map: its image and the areas marked on it, by name, in the order they were read; for
 * an area, the map it drills down to and the data key it takes its value from. The version
 * identifies the map file the page caches.
 */
public class MapAttr implements Serializable {

    private final String name;
    /**
     * The image is not serialized, so it is null in a deserialized copy.
     */
    private final transient Image mapImage;
    /**
     * Linked maps keep the areas in the order they were put. Putting a name again replaces its
     * value but keeps its place.
     */
    private final Map<String, MapShapeValue> shapes = new LinkedHashMap<String, MapShapeValue>();
    private final Map<String, String> layersTo = new LinkedHashMap<String, String>();
    private final Map<String, String> nameTo = new LinkedHashMap<String, String>();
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
        // These are the keys of the live map: removing through the iterator removes the area's
        // outline.
        return shapes.keySet().iterator();
    }

    /**
     * @param areaName the area
     * @param mapName the map that opens when the area is clicked
     */
    public void putLayerTo(String areaName, String mapName) {
        layersTo.put(areaName, mapName);
    }

    /**
     * @param areaName the area
     * @return the map it drills down to, or "" for none
     */
    public String getLayerTo(String areaName) {
        String to = layersTo.get(areaName);
        // Returns "" instead of null, so callers can test the result without a null check.
        return to == null ? "" : to;
    }

    /**
     * @param areaName the area
     * @param value the data key its value is found under
     */
    public void putNameToValue(String areaName, String value) {
        nameTo.put(areaName, value);
    }

    /**
     * @param areaName the area
     * @return the data key of the area: its mapped key, or its own name
     */
    public String getNameToValue(String areaName) {
        String value = nameTo.get(areaName);
        // With no mapped key, the area's own name is the data key.
        return value == null ? areaName : value;
    }
}
