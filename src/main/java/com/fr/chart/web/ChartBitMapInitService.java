package com.fr.chart.web;

import com.fr.base.MapXMLHelper;
import com.fr.json.JSONArray;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Handles op "chartbitmapinit": answers the names of the bitmap (image) maps of the environment
 * (resources/chartmap) as a JSON array.
 */
public class ChartBitMapInitService implements Service {

    public String actionOP() {
        return "chartbitmapinit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Every name is sent, from index 0; the SVG service reuses this writer from index 1.
        writeNames(res, MapXMLHelper.getInstance().mapAllNames(), 0);
    }

    /**
     * Answers the names from the given index on as a JSON array.
     */
    static void writeNames(HttpServletResponse res, String[] names, int from) throws Exception {
        // A start index at or past the end gives an empty array, not an error.
        JSONArray ja = new JSONArray();
        for (int i = from; i < names.length; i++) {
            ja.put(names[i]);
        }
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }
}
