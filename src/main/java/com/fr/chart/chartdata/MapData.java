package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

/**
 * Area map data: the titled values of each named area. Registered under the mark "MapData".
 */
public interface MapData extends ChartData {

    /**
     * Adds an area.
     *
     * @param areaName the area name
     * @param value    the titled values of the area
     */
    void addMapData(Object areaName, BaseMapAreaValue value);

    /**
     * Whether the map drills down into the layers of its areas.
     *
     * @param hasLayerTo true for a map of several layers
     */
    void setHasLayerTo(boolean hasLayerTo);
}
