package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.Title;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.form.ui.ChartBook;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.fun.Service;
import com.fr.web.JettyTestServer;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import org.junit.Test;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chart server: ChartServlet in an embedded Jetty starts the chart module
 * alone, which registers the chart services; op=chartrelate is refused without the interactive
 * chart licence, and behind that check cmd=map_getsvg serves the shipped SVG map and cmd=pop_chart
 * the chart of a pop-up chart link; ?chartlet= answers a chart book's page.
 */
public class ChartServletTest {

    /** The actions of op=chartrelate without its licence check, as a licensed server runs them. */
    static class BehindLicenceService implements Service {
        /**
         * The op value under which ReportDispatcher sends requests to this service; the requests
         * below use op=svgtest.
         */
        public String actionOP() {
            return "svgtest";
        }

        /**
         * The request's cmd chooses between these two actions: map_getsvg for the map and
         * pop_chart for the pop-up chart.
         */
        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID,
                    new ActionCMD[]{new ChartGetSvgAction(), new ChartPopIframeAction()});
        }
    }

    @Test
    public void chartServletServesMaps() throws Exception {
        // The temporary root stands in for the web application folder. The map and the chart book
        // are laid out under its WEB-INF, where the servlet looks for them.
        File root = Files.createTempDirectory("chartroot").toFile();
        File maps = new File(root, "WEB-INF/resources/chartmapsvg");
        maps.mkdirs();
        // The source path is relative, so the test must run with the module folder as its working
        // directory.
        Files.copy(new File("src/main/webapp/WEB-INF/resources/chartmapsvg/sample.svg").toPath(),
                new File(maps, "sample.svg").toPath());
        File reportlets = new File(root, "WEB-INF/reportlets");
        reportlets.mkdirs();
        ChartCollection bookCharts = new ChartCollection();
        Chart bookChart = new Chart(new Bar2DPlot());
        bookChart.setTitle(new Title(new Formula("=\"Sales \" + $year")));
        bookCharts.addChart(bookChart);
        ChartBook book = new ChartBook();
        // The 300 by 200 size set here is checked later through the width of the served image.
        book.addChartCollection("sales", bookCharts, 300, 200);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(reportlets, "book.xml")), StandardCharsets.UTF_8)) {
            XMLPrintWriter xml = XMLPrintWriter.create(w);
            book.writeXML(xml);
            xml.flush();
        }

        JettyTestServer server = JettyTestServer.start(new ChartServlet(), "/webroot", "/ChartServer", root);
        try {
            String base = server.url("/webroot/ChartServer");
            // op=chartsvginit lists the map names found in the map folder, each in quotes.
            assertTrue(get(base + "?op=chartsvginit", null, 200).contains("\"sample\""));

            get(base + "?op=chartrelate&cmd=map_getsvg&mapName=sample", null, 403);

            // The registration is global. It reaches the same actions under op=svgtest, so the 403
            // above still shows that op=chartrelate refuses them.
            ReportDispatcher.registerGroupService(new Service[]{new BehindLicenceService()});
            String svg = get(base + "?op=svgtest&cmd=map_getsvg&mapName=sample", null, 200);
            assertTrue(svg, svg.contains("North") && svg.contains("<path"));
            // With an iPhone user agent the same map comes back as JSON instead of SVG markup.
            String mobile = get(base + "?op=svgtest&cmd=map_getsvg&mapName=sample", "iPhone", 200);
            assertTrue(mobile, mobile.startsWith("{") && mobile.contains("\"mapName\":\"sample\""));
            // An encoded "../" map name gets an empty body with status 200, not a file from
            // outside the map folder.
            assertEquals("", get(base + "?op=svgtest&cmd=map_getsvg&mapName=..%2F..%2Fweb", null, 200));

            // a pop-up chart link registers itself in the session; its action answers the chart
            ChartCollection cc = new ChartCollection();
            cc.addChart(new Chart(new Bar2DPlot()));
            ChartHyperPoplink pop = new ChartHyperPoplink();
            pop.setChartDigTitle("Detail");
            pop.setChartCollection(cc);
            // The pop-up link stores its chart under session s1. The ID it returns is what
            // pop_chart is asked for next.
            String sourceID = (String) pop.createJSONObject(session("s1")).get("ChartHyperlink_ID");
            String answer = get(base + "?op=svgtest&cmd=pop_chart&sessionID=s1&sourceID=" + sourceID, null, 200);
            assertTrue(answer, answer.contains("\"title\":\"Detail\"") && answer.contains("\"config\""));
            get(base + "?op=svgtest&cmd=pop_chart&sessionID=s1&sourceID=none", null, 404);

            // the chartlet page of a chart book, its formulas calculated with the request's parameters
            String page = get(base + "?chartlet=book.xml&year=2024", null, 200);
            assertTrue(page, page.contains("<title>book</title>") && page.contains("simplechart") && page.contains("\"sales\""));
            // the page's script places the chart's image, which the servlet serves, and knows the
            // session that holds the chart for its links
            assertTrue(page, page.contains("createElement('img')") && page.contains("servletURL: \"/webroot/ChartServer\""));
            // The image URL in the page is relative (it begins with "?op="), so it is appended to
            // the servlet base.
            Matcher url = Pattern.compile("\"url\":\"(\\?op=[^\"]+)\"").matcher(page);
            assertTrue(page, url.find());
            byte[] png = JettyTestServer.read(JettyTestServer.open(base + url.group(1), null, 200));
            assertEquals(300, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
            Matcher session = Pattern.compile("sessionID: \"([^\"]+)\"").matcher(page);
            Matcher painter = Pattern.compile("\"chartpainter_id_web_change_selected\":\"([^\"]+)\"").matcher(page);
            assertTrue(page, session.find() && painter.find());
            // The server runs in this JVM, so the painter the page refers to can be fetched
            // directly by its session and painter IDs.
            ChartPainter shown = (ChartPainter) ChartWebSource.getChartSource(session.group(1), painter.group(1));
            // The title formula "Sales " + $year took year=2024 from the chartlet request, which
            // gives "Sales 2024".
            assertEquals("Sales 2024", ((ChartGlyph) shown.getGlyph(0)).getTitleGlyph().getText());
            get(base + "?chartlet=nobook.xml", null, 404);
        } finally {
            server.stop();
            // Clears the global current environment so it does not carry over into other tests.
            FRContext.setCurrentEnv(null);
        }
    }

    /**
     * A Repository that answers only getSessionID; every other method returns null.
     */
    private static Repository session(final String sessionID) {
        return (Repository) Proxy.newProxyInstance(ChartServletTest.class.getClassLoader(), new Class[]{Repository.class},
                (proxy, m, args) -> "getSessionID".equals(m.getName()) ? sessionID : null);
    }

    private static String get(String url, String agent, int status) throws Exception {
        return JettyTestServer.get(url, agent, status);
    }
}
