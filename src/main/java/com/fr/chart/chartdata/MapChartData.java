package com.fr.chart.chartdata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Area map data: the titled values of each named area, in the order the areas were added. The
 * area names are the categories.
 */
public class MapChartData extends AbstractChartData implements MapData {
    /**
     * Insertion order is the category order. Putting an existing name again keeps its place.
     */
    private final Map<Object, BaseMapAreaValue> areas = new LinkedHashMap<Object, BaseMapAreaValue>();
    private boolean hasLayerTo = false;

    /**
     * Adds an area; an area added again under the same name replaces the earlier one.
     */
    public void addMapData(Object areaName, BaseMapAreaValue value) {
        // A null value is stored too and still counts as a category.
        areas.put(areaName, value);
    }

    /**
     * Adds a titled value to an area, making the area when it is new.
     *
     * @param areaName the area name
     * @param value    the value
     */
    public void addTitleValue(Object areaName, MapTitleValue value) {
        BaseMapAreaValue area = areas.get(areaName);
        // Creates an area only when none is stored. An existing area of another kind receives the
        // value itself.
        if (area == null) {
            area = new MapAreaValue();
            areas.put(areaName, area);
        }
        area.addTitleValue(value);
    }

    /**
     * @param areaName the area name
     * @return the titled values of an area, null when the area has no data
     */
    public BaseMapAreaValue getMapData(Object areaName) {
        return areas.get(areaName);
    }

    /**
     * @return the area names in the order they were added
     */
    public Iterator iterator() {
        return areas.keySet().iterator();
    }

    public void setHasLayerTo(boolean hasLayerTo) {
        this.hasLayerTo = hasLayerTo;
    }

    /**
     * @return true for a map of several layers, whose areas drill down into sub maps
     */
    public boolean isHasLayerTo() {
        return hasLayerTo;
    }

    public int getCategoryLabelCount() {
        return areas.size();
    }

    public String getCategoryPresentLabel(int index) {
        // Walks the names on each call, so reading every label takes time quadratic in the number
        // of areas. Gives null outside the range.
        int i = 0;
        for (Object name : areas.keySet()) {
            if (i++ == index) {
                return text(name);
            }
        }
        return null;
    }

    /** The series are the titles; their count is the most titles any area holds. */
    public int getSeriesCount() {
        int n = 0;
        // Only MapAreaValue areas count. With no areas the count is 0.
        for (BaseMapAreaValue v : areas.values()) {
            if (v instanceof MapAreaValue) {
                n = Math.max(n, ((MapAreaValue) v).titleValueSize());
            }
        }
        return n;
    }
}
