package com.fr.chart.web;

import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles op "chartsvginit": loads the SVG maps of the environment (resources/chartmapsvg and its
 * user-defined folder) when not loaded yet, and answers their names as a JSON array, in the
 * order the map chooser shows them.
 */
public class ChartSvgInitService implements Service {

    public String actionOP() {
        return "chartsvginit";
    }

    /**
     * Unlike the bitmap service, the answer starts at index 1 of the helper's names.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The first entry is the chooser's "none" label, not a map.
        ChartBitMapInitService.writeNames(res, MapSvgXMLHelper.getInstance().mapAllNames(), 1);
    }
}
