/*
 * Answers a map drill request. The cjk-decoded chartID finds a ChartPainter in the session, and
 * chartIndex, or else the painter's selected index, picks one of its glyphs. If that glyph's plot
 * is a MapPlotGlyph, it is switched to mapName, recalculated and answered as JSON. Any miss along
 * the way answers 404.
 */
package com.fr.chart.web;

import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Answers cmd "map_layer" (drilling into a map): in the chart painter that the page registered
 * under "chartID", the map chart at "chartIndex" shows the map "mapName" (cjk encoded) and its
 * new configuration is answered as JSON.
 */
public class ChartMapLayerAction implements ActionCMD {

    public String getCMD() {
        return "map_layer";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));
        String mapName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "mapName"));
        Object painter = ChartWebSource.getChartSource(sessionID, chartID);
        ChartGlyph chartGlyph = null;
        // A missing mapName, or a source that is not a ChartPainter, leaves chartGlyph null, which
        // ends in the 404 below.
        if (painter instanceof ChartPainter && mapName != null) {
            ChartPainter cp = (ChartPainter) painter;
            int index = cp.getSelectedIndex();
            String indexText = WebUtils.getHTTPRequestParameter(req, "chartIndex");
            if (indexText != null) {
                try {
                    // Text that does not parse, such as "x", falls back to the selected index,
                    // while " 2 " is trimmed and gives 2.
                    index = Integer.parseInt(indexText.trim());
                } catch (NumberFormatException e) {
                    index = cp.getSelectedIndex();
                }
            }
            // With three glyphs, an index of 3 or -1 finds no glyph and leads to the 404.
            if (index >= 0 && index < cp.getGlyphCount() && cp.getGlyph(index) instanceof ChartGlyph) {
                chartGlyph = (ChartGlyph) cp.getGlyph(index);
            }
        }
        if (chartGlyph == null || !(chartGlyph.getPlotGlyph() instanceof MapPlotGlyph)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No map chart " + chartID);
            return;
        }
        MapPlotGlyph mapGlyph = (MapPlotGlyph) chartGlyph.getPlotGlyph();
        mapGlyph.setMapName(mapName);
        // This is called after setMapName so the glyph is rebuilt for the newly named map.
        mapGlyph.calculateGlyphFromAreaValue();

        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(chartGlyph.changedAttrToJSONObject().toString());
        writer.flush();
        writer.close();
    }
}
