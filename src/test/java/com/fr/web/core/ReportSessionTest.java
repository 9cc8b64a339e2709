package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.performance.PerformanceJobTest;
import com.fr.web.JettyTestServer;
import com.fr.web.ReportServlet;
import com.fr.web.core.db.FineDB;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A report session as the report servlet serves it in an embedded Jetty: template parameter
 * defaults, the no-paging view, the report cache with the run log, and the export's performance
 * record.
 */
public class ReportSessionTest {

    /** Parameters with defaults (one a formula over another) and a cache time of a minute. */
    private static final String PARAMETERS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"8.0\">"
            + "<ReportParameterAttr showWindow=\"false\">"
            + "<Parameter name=\"name\"><O t=\"S\">World</O></Parameter>"
            + "<Parameter name=\"n\"><O t=\"I\">4</O></Parameter>"
            + "<Parameter name=\"twice\"><O t=\"Formula\">=$n*2</O></Parameter></ReportParameterAttr>"
            + "<ReportWebAttr cacheValidateTime=\"60000\"/>"
            + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><ElementCase><CellElementList>"
            + "<C c=\"0\" r=\"0\"><O t=\"Formula\">=\"Hello \" + $name</O></C>"
            + "<C c=\"1\" r=\"0\"><O t=\"Formula\">=$n * 10</O></C>"
            + "<C c=\"2\" r=\"0\"><O t=\"Formula\">=$twice</O></C>"
            + "</CellElementList></ElementCase></Report></WorkBook>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JettyTestServer server;
    private String base;

    @Before
    public void start() throws Exception {
        File reportlets = tmp.newFolder("WEB-INF", "reportlets");
        write(new File(reportlets, "parameters.cpt"), PARAMETERS);
        // This is the same template under a second name, so runsLoggedByActor counts only its own
        // rows by TPATH.
        write(new File(reportlets, "logged.cpt"), PARAMETERS);
        StringBuilder rows = new StringBuilder();
        // 150 rows holding 0 to 149. The paged view cuts them into 3 pages, and the no-paging view
        // must still show ">149<".
        for (int i = 0; i < 150; i++) {
            rows.append("<C c=\"0\" r=\"").append(i).append("\"><O t=\"I\">").append(i).append("</O></C>");
        }
        write(new File(reportlets, "long.cpt"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"8.0\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><ElementCase><CellElementList>"
                + rows + "</CellElementList></ElementCase></Report></WorkBook>");
        // Turns on logging of page and view runs. LogConfig outlives the server, so stop()
        // switches both off again.
        write(new File(tmp.newFolder("WEB-INF", "resources"), "config.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ConfigManager><LogConfig page=\"true\" view=\"true\"/></ConfigManager>");
        // There is no context path, so base is "/ReportServer?" and queries are appended straight
        // to it.
        server = JettyTestServer.start(new ReportServlet(), null, "/ReportServer", tmp.getRoot());
        base = server.url("/ReportServer?");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // The environment is cleared so the next test's server sets up its own from its temporary
        // folder.
        FRContext.setCurrentEnv(null);
        LogConfig.getLogConfig().setRecordExe4page(false);
        LogConfig.getLogConfig().setRecordExe4view(false);
    }

    /** Opened without parameters the defaults count, a formula default included; given ones win. */
    @Test
    public void parameterDefaultsReachFormulas() throws Exception {
        // Defaults: name=World and n=4, so twice is 4*2=8; the cells show "Hello World", 4*10=40
        // and 8.
        assertTrue(firstPage(open("reportlet=parameters.cpt")).contains(">Hello World<|>40<|>8<"));
        // With the given values n=5: 5*10=50, and twice is 5*2=10.
        assertTrue(firstPage(open("reportlet=parameters.cpt&name=Ann&n=5")).contains(">Hello Ann<|>50<|>10<"));
    }

    /** op=nopage shows a sheet that the paged view cuts into pages as one page. */
    @Test
    public void noPageIsOnePage() throws Exception {
        assertEquals(3, page(open("reportlet=long.cpt")).getInt("reportTotalPage"));
        JSONObject one = page(open("reportlet=long.cpt&op=nopage"));
        assertEquals(1, one.getInt("reportTotalPage"));
        assertTrue(one.getString("html").contains(">149<"));
    }

    /**
     * The first paged view is calculated and logged; the second, within the cache time, is served from the cache.
     * The analysis and fill-in runs are logged under their own types, an analysis run only while its switch is on.
     */
    @Test
    public void runsLoggedByActor() throws Exception {
        firstPage(open("reportlet=logged.cpt"));
        // Opened again within the 60000 ms cache time, this page is served from the cache and logs
        // nothing.
        firstPage(open("reportlet=logged.cpt"));
        firstPage(open("reportlet=logged.cpt&op=view"));
        firstPage(open("reportlet=logged.cpt&op=write"));
        LogConfig.getLogConfig().setRecordExe4view(false);
        // The view switch is now off, so this analysis run is not logged; three rows remain.
        firstPage(open("reportlet=logged.cpt&op=view"));
        // The server is stopped before the run log database is read.
        server.stop();
        File db = new File(tmp.getRoot(), "WEB-INF/logdb/log");
        List<String> runs = new ArrayList<String>();
        try (Connection c = FineDB.connect("jdbc:h2:" + db.getAbsolutePath());
             ResultSet rs = c.createStatement().executeQuery("SELECT TPATH, TYPE, PARAM FROM EXECUTE_RECORD ORDER BY ID")) {
            while (rs.next()) {
                runs.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
            }
        }
        assertEquals(runs.toString(), 3, runs.size());
        // Rows come in run order: paged view type 0, analysis type 1, fill-in type 4. The first
        // row's parameters hold the worked default twice=8.
        assertTrue(runs.get(0), runs.get(0).startsWith("logged.cpt 0 ") && runs.get(0).contains("twice=8"));
        assertTrue(runs.get(1), runs.get(1).startsWith("logged.cpt 1 "));
        assertTrue(runs.get(2), runs.get(2).startsWith("logged.cpt 4 "));
    }

    /** An export records its time and the memory estimated for it (3 cells at 800 bytes each). */
    @Test
    public void exportRecordsTimeAndMemory() throws Exception {
        String sessionID = open("reportlet=parameters.cpt");
        List<String> lines = PerformanceJobTest.loggedBy(() -> assertTrue(
                JettyTestServer.get(base + "op=export&format=excel&sessionID=" + sessionID, 200).startsWith("PK")));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.matches("exportTime: \\d+ms")));
        // 3 cells at 800 bytes each make 2400 bytes, which is logged as 2KB.
        assertTrue(lines.toString(), lines.contains("exportMemory: 2KB"));
    }

    /** Opens a session and answers its id. */
    private String open(String query) throws Exception {
        Matcher m = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(JettyTestServer.get(base + query, 200));
        assertTrue(m.find());
        return m.group(1);
    }

    private JSONObject page(String sessionID) throws Exception {
        return new JSONObject(JettyTestServer.get(base + "op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID, 200));
    }

    /** The first page's cell texts, joined by "|". */
    private String firstPage(String sessionID) throws Exception {
        // This matches every text between two tags. Matches of length 2 are the empty "><" and are
        // skipped.
        Matcher m = Pattern.compile(">[^<]*<").matcher(page(sessionID).getString("html"));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            if (m.group().length() > 2) {
                sb.append(sb.length() == 0 ? "" : "|").append(m.group());
            }
        }
        return sb.toString();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
