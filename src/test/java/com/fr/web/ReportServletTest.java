package com.fr.web;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.NOPBPPageActor;
import com.fr.web.core.SessionDealWith;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

/**
 * The report servlet in an embedded Jetty: it opens WEB-INF, the engine module starts the modules
 * it names and their services answer; a request naming a template gets the loading page of a new
 * session in the page (or analysis, or fill-in) mode, the page's content comes as HTML and the
 * report exports as .xlsx, .xls and SVG, a template that is not there gets 404, and the modules
 * stop with the servlet.
 */
public class ReportServletTest {

    @Test
    public void startsShowsTemplateAndStops() throws Exception {
        File root = Files.createTempDirectory("webroot").toFile();
        File reportlets = new File(root, "WEB-INF/reportlets");
        reportlets.mkdirs();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        // The cell at column 0, row 0 holds "Hello", which the page content must show, and the
        // cell at column 1 holds 42.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, Integer.valueOf(42)));
        book.addReport("sheet1", sheet);
        // The fit setting is saved into the template and read back, where the loading page shows
        // it as fit: "true".
        book.setFitAttr(() -> true);
        // The template is written under WEB-INF/reportlets, where reportlet=hello.cpt looks it up.
        try (OutputStream out = new FileOutputStream(new File(reportlets, "hello.cpt"))) {
            book.export(out);
        }

        JettyTestServer server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", root);
        try {
            String base = server.url("/webroot/ReportServer");
            // the engine's services, and those of the modules it starts by name
            get(base + "?op=fr_log&cmd=log_info&msg=started", 204);
            get(base + "?op=export&format=excel&sessionID=nosuch", 400);
            // The log call answers 204 and the export with an unknown session 400, so neither has
            // a body. This service answers 200 with one.
            assertTrue(get(base + "?op=fr_performance&cmd=get_current_info", 200).contains("runtime"));
            showsTemplate(base);
        } finally {
            server.stop();
            // The environment is cleared even on failure, so later tests do not inherit it.
            FRContext.setCurrentEnv(null);
        }
        // the engine module stopped its session timer: it takes no more tasks
        try {
            // A cancelled java.util.Timer throws IllegalStateException on schedule. Scheduling
            // succeeds only if the timer was never cancelled, and then the test fails.
            SessionDealWith.SESSION_DEAL_WITH_TIMER.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000L);
            fail("the session timer still runs");
        } catch (IllegalStateException expected) {
            // cancelled
        }
    }

    /** A template's loading page in the page mode, then its first page's HTML. */
    private static void showsTemplate(String base) throws Exception {
        // "nopage" names the no-page actor.
        assertTrue(ActorFactory.getActor("nopage") instanceof NOPBPPageActor);
        String loading = get(base + "?reportlet=hello.cpt", 200);
        assertTrue(loading, loading.contains("rtype: \"page\""));
        // the template's own fit-in-browser setting, saved and read back with the book
        assertTrue(loading, loading.contains("fit: \"true\""));
        // The session ID is taken from the loading page, and only digits are expected.
        Matcher m = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(loading);
        assertTrue(loading, m.find());
        String sessionID = m.group(1);
        // pn=1 is the first page. Two cells fit on one page, so reportTotalPage is 1.
        JSONObject page = new JSONObject(get(base + "?op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID, 200));
        assertEquals(1, page.getInt("reportTotalPage"));
        assertTrue(page.getString("html"), page.getString("html").contains(">Hello<"));
        get(base + "?reportlet=nosuch.cpt", 404);
        // the print preview page: the page mode's panel with the default toolbar (page navigation, export)
        String preview = get(base + "?op=fr_printpreview&sessionID=" + sessionID, 200);
        // A template that is not there answers 404. The preview uses the session of the page-mode
        // request.
        assertTrue(preview, preview.contains("rtype: \"preview\"") && preview.contains("\"composite\"")
                && preview.contains("\"menubutton\""));
        // the analysis mode
        String view = get(base + "?reportlet=hello.cpt&op=view", 200);
        assertTrue(view, view.contains("rtype: \"view\"") && view.contains("window.contentPane")
                && view.contains("gotoNextPage()"));
        // The analysis mode opens its own session, and its page content is fetched with that ID.
        Matcher v = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(view);
        assertTrue(v.find());
        assertTrue(get(base + "?op=fr_page&cmd=page_content&pn=1&sessionID=" + v.group(1), 200).contains(">Hello<"));
        // the fill-in mode: the default fill-in toolbar (submit, verify, the export menu), drawn by the
        // loading page's toolbar code, whose buttons reach the fill-in script's functions
        String write = get(base + "?reportlet=hello.cpt&op=write", 200);
        // These checks cover the fill-in toolbar and its link to the fill-in script. Each is a
        // text match on the loading page.
        assertTrue(write, write.contains("L.config.toolbars") && write.contains("verifyReport: function")
                && write.contains("rtype: \"write\"") && write.contains("contentPane.writeReport()")
                && write.contains("contentPane.verifyReport()") && write.contains("\"menubutton\"")
                && write.contains("contentPane.exportReportToPDF()"));
        // .xlsx is a ZIP archive, so its body starts with "PK".
        assertTrue(get(base + "?op=export&format=excel&sessionID=" + sessionID, 200).startsWith("PK"));
        // The .xls export is checked only for a non-empty body.
        assertTrue(get(base + "?op=export&format=excel&extype=sheet&excel2003=true&sessionID=" + sessionID, 200).length() > 0);
        assertTrue(get(base + "?op=export&format=svg&sessionID=" + sessionID, 200).contains("svg"));
    }

    private static String get(String url, int status) throws Exception {
        return JettyTestServer.get(url, status);
    }
}
