/*
 * Builds a ChartPainter holding a glyph made from a chart's default data and asks it for a page's
 * JSON configuration through a proxy Repository. The proxy answers session "s1", a PC device, a
 * Chrome browser and resolution 96, and for checkoutObject it stores the object in the caller's
 * one-slot array and returns "img1", so a test can inspect the rendered image; all other calls
 * return null.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.ChartWebSource;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The chart of a page: a painter gives the page its configuration, with each chart's
 * image checked out for the page and the painter kept in the session for later requests.
 */
public class ChartPainterJSONTest {

    @Test
    public void painterGivesPageConfig() throws Exception {
        Chart chart = new Chart(new Bar2DPlot());
        ChartPainter painter = new ChartPainter();
        painter.setID("p1");
        painter.addNamedGlyph("sales", chart.createGlyph(chart.defaultChartData()));
        // A one-slot array lets the proxy's lambda hand the checked-out image back to the test.
        final Object[] image = new Object[1];
        Repository repo = repository(image);

        JSONObject jo = painter.createJSONConfig(repo, 400, 300);
        assertEquals("simplechart", jo.get("type"));
        JSONObject item = (JSONObject) ((JSONArray) jo.get("items")).get(0);
        assertEquals("sales", item.get("name"));
        assertEquals("img1", item.get("url"));
        // The image is rendered at the requested width of 400.
        assertEquals(400, ((BufferedImage) image[0]).getWidth());
        String painterID = (String) jo.get("chartpainter_id_web_change_selected");
        // The painter id embeds the id given with setID.
        assertTrue(painterID.startsWith("ChartPainter__p1__"));
        // The painter is kept in the web source under session "s1", so a later request with this
        // id finds the same object.
        assertSame(painter, ChartWebSource.getChartSource("s1", painterID));
    }

    @Test
    public void lineMarkersAreHotAreas() throws Exception {
        LinePlot line = new LinePlot();
        NameJavaScriptGroup links = new NameJavaScriptGroup();
        links.addNameHyperlink(new NameJavaScript("go", new JavaScriptImpl("alert(1)")));
        line.setHotHyperLink(links);
        Chart chart = new Chart(line);
        ChartPainter painter = new ChartPainter();
        painter.setID("p2");
        painter.addNamedGlyph("line", chart.createGlyph(chart.defaultChartData()));
        JSONObject item = (JSONObject) ((JSONArray) painter.createJSONConfig(repository(new Object[1]), 400, 300)
                .get("items")).get(0);
        // each of the 12 points (2 series, 6 categories) links from the square of its marker
        String map = (String) item.get("mapHtml");
        // Splitting with -1 keeps trailing empty pieces, so the piece count minus one is the exact
        // number of rect areas.
        assertEquals(12, map.split("<area shape=\"rect\"", -1).length - 1);
        // Passing the HTML as the message shows it when the assertion fails.
        assertTrue(map, map.contains("alert(1)"));
    }

    private Repository repository(final Object[] image) {
        return (Repository) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Repository.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getSessionID":
                            return "s1";
                        case "getDevice":
                            return Device.PC;
                        case "getBrowser":
                            return Browser.resolve("Mozilla/5.0 Chrome/120");
                        case "getResolution":
                            return 96;
                        case "checkoutObject":
                            image[0] = args[0];
                            return "img1";
                        default:
                            return null;
                    }
                });
    }
}
