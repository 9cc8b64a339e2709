package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;

import java.util.HashMap;

/**
 * GIS map data: the titled values at each address (or longitude/latitude pair) and the shown
 * name of each address. Registered under the mark "GisMapData".
 */
public interface GisMapData extends ChartData {

    /**
     * Fills the data.
     *
     * @param addressNames address to shown name
     * @param addressValues address to {@link BaseMapAreaValue}
     * @param isAddress    true when the addresses are places, false for longitude/latitude pairs
     * @param isLngFirst   true when a pair gives the longitude first
     */
    void addGisMapData(HashMap addressNames, HashMap addressValues, boolean isAddress, boolean isLngFirst);
}
