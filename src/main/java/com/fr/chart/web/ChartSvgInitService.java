package com.fr.chart.web;

import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.json.JSONArray;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Handles op "chartsvginit": loads the SVG maps of the environment (resources/chartmapsvg and its
 * user-defined folder) when not loaded yet, and answers their names as a JSON array, in the
 * order the map chooser shows them.
 */
public class ChartSvgInitService implements Service {

    public String actionOP() {
        return "chartsvginit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String[] names = MapSvgXMLHelper.getInstance().mapAllNames();
        JSONArray ja = new JSONArray();
        // The first entry is the chooser's "none" label, not a map.
        for (int i = 1; i < names.length; i++) {
            ja.put(names[i]);
        }
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
