/*
 * Drives the fill-in module end to end over a Jetty server whose one servlet hands each request to
 * ReportDispatcher, with an in-memory H2 database behind the data connection named h2. The submit
 * test builds its workbook and sheets as dynamic proxies that answer only the calls the submit
 * path makes, then reads table T back through its own JDBC connection. The other two tests open a
 * session on orders.cpt and query its pages and commands by session id. setUp and tearDown rebuild
 * the modules, environment, connection and server for each test, but the database outlives them,
 * so setUp drops and recreates its tables.
 */
package com.fr.write.web;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.data.Verifier;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.module.PageModule;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.JettyTestServer;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.write.WBProvider;
import com.fr.write.config.InsertConfig;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.module.WriteModule;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fill-in module started, its page's submit (op=fr_write cmd=submit_w_report) over HTTP: the
 * checks of every sheet run first, then the submitters of all the sheets write into H2 in one
 * transaction. On a template read from XML, the fill-in page's content (op=fr_page) and the offline
 * page's (op=fr_write_offline) hold the cells' editors and buttons, and an edited cell (op=fr_write cmd=cal_write_cell) answers the cells
 * kept as formulas that depend on it, an added record's among them.
 */
public class WriteServiceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps this named in-memory database alive after its last connection
     * closes, so the engine's connections and the test's see the same tables; rows also linger
     * from one test to the next, hence the drops in setUp.
     */
    private static final String URL = "jdbc:h2:mem:writeservice;DB_CLOSE_DELAY=-1";

    /**
     * Each test gets a new empty folder, which setUp makes the root of the local environment.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final WriteModule module = new WriteModule();
    private final PageModule pageModule = new PageModule();
    /**
     * The test's own connection, used to create the tables and to read T back in ids().
     */
    private Connection db;
    private JettyTestServer server;
    /**
     * The submit URL ending in sessionID=, so submit only appends a session id to it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // as the engine module does when it starts
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        FRContext.setCurrentEnv(LocalEnv.createEnv(tmp.getRoot().getPath()));
        // The name h2 must match dsName in the submitter XML built by sheet(); that is how the
        // built-in submitter reaches this database.
        DatasourceManager.getInstance().putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        db = DriverManager.getConnection(URL, "sa", "");
        db.createStatement().execute("DROP TABLE IF EXISTS T");
        db.createStatement().execute("CREATE TABLE T (ID INT PRIMARY KEY)");
        db.createStatement().execute("DROP TABLE IF EXISTS ORDERS");
        db.createStatement().execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, ITEM VARCHAR(20), QTY INT, PRICE DOUBLE, ODATE DATE)");
        // The recalculation test's numbers rest on these rows: row 2's amount is 2 * 1.5 = 3, row
        // 3's is 3 * 4.0 = 12, and the total is 15.
        db.createStatement().execute("INSERT INTO ORDERS VALUES (1, 'Pen', 2, 1.5, DATE '2024-01-02'), (2, 'Ink', 3, 4.0, DATE '2024-01-03')");
        module.start();
        pageModule.start();
        // Every request under /ReportServer goes to ReportDispatcher, which routes it on the op
        // parameter of the URL.
        server = JettyTestServer.start(new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                ReportDispatcher.dealWithRequest(req, res);
            }
        }, null, "/ReportServer", null);
        base = server.url("/ReportServer?op=fr_write&cmd=submit_w_report&sessionID=");
    }

    @After
    public void tearDown() throws Exception {
        module.stop();
        pageModule.stop();
        server.stop();
        db.close();
        // Clears the current environment so a later test does not see this test's temporary
        // folder.
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void submitsAllSheetsInOneTransactionAfterTheChecks() throws Exception {
        // Key 10 comes from $a on sheet S0 and 11 from $b on S1, and both rows land.
        JSONObject ok = submit(10, 11, new Verifier[0]);
        assertTrue(ok.toString(), ok.getBoolean("success"));
        assertEquals("10;11;", ids());

        // the second sheet repeats key 10: the first sheet's row is rolled back with it
        JSONObject failed = submit(12, 10, new Verifier[0]);
        // The duplicate key makes the submit fail with builtinFail set, and T still reads 10;11;,
        // so the 12 inserted by S0 did not survive.
        assertFalse(failed.getBoolean("success"));
        assertTrue(failed.getBoolean("builtinFail"));
        assertEquals("10;11;", ids());

        // The verifier goes to S0 only, through checkVerifiers, and is expected to refuse with its
        // message as the first failure. Neither 20 nor 21 reaches T because every sheet's checks
        // run before any submitter.
        ValueVerifier check = new ValueVerifier();
        check.setMessage("ID must be positive");
        check.setType(1);
        JSONObject refused = submit(20, 21, new Verifier[]{check});
        assertFalse(refused.getBoolean("success"));
        assertEquals("ID must be positive", refused.getJSONArray("failures").getJSONObject(0).getString("message"));
        assertEquals("10;11;", ids());
    }

    @Test
    public void editedCellRecalculatesItsDependentsOnATemplateReadFromXML() throws Exception {
        // The session is closed in finally, so a failing assertion does not leave it registered.
        String id = openOrders();
        try {
            // E2 = C2*D2 and the total E4 = SUM(E2) are kept on writing
            JSONObject edited = write(id, "cal_write_cell&cell=C2&value=10");
            // With C2 = 10 and D2 = 1.5, E2 = 10 * 1.5 = 15, and the total adds row 3's 12 to give
            // 27. The answer lists only these recalculated cells.
            assertEquals("{E2=15, E4=27}", values(edited));

            // a record added after the last: its amount follows its quantity and price, and the total follows
            assertTrue(write(id, "append_w_row&cell=H3").getBoolean("success"));
            String html = new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_page&cmd=page_content&pn=1&sessionID=" + id), 200)).getString("html");
            // The new row's amount shows 0 while its quantity and price are empty, and E5 keeps
            // 27. The ids are matched with their -0 suffix exactly as the page writes them.
            assertTrue(html, Pattern.compile("id=\"E4-0\"[^>]*><div[^>]*>0</div>.*id=\"E5-0\"[^>]*><div[^>]*>27").matcher(html).find());
            // its item takes the value of the template's default formula
            assertTrue(html, Pattern.compile("id=\"B4-0\"[^>]*><div[^>]*>New pen</div>").matcher(html).find());
            // This first write's answer is not checked; it only sets C4 = 2.
            write(id, "cal_write_cell&cell=C4&value=2");
            // With D4 = 5, E4 = 2 * 5 = 10 and the total is 15 + 12 + 10 = 37.
            assertEquals("{E4=10, E5=37}", values(write(id, "cal_write_cell&cell=D4&value=5")));

            // the first record deleted: the total leaves it out, then and after later edits
            assertTrue(write(id, "delete_w_row&cell=G2").getBoolean("success"));
            html = new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_page&cmd=page_content&pn=1&sessionID=" + id), 200)).getString("html");
            // After G2's delete, the total drops by row 2's 15 to 22.
            assertTrue(html, Pattern.compile("id=\"E5-0\"[^>]*><div[^>]*>22").matcher(html).find());
            // Changing C4 to 3 gives E4 = 3 * 5 = 15 and a total of 12 + 15 = 27, so the deleted
            // row stays out of later sums.
            assertEquals("{E4=15, E5=27}", values(write(id, "cal_write_cell&cell=C4&value=3")));
        } finally {
            SessionDealWith.closeSession(id);
        }
    }

    @Test
    public void writePageHoldsTheEditorsAndButtonsOfATemplateReadFromXML() throws Exception {
        String id = openOrders();
        try {
            // The page content comes back as JSON whose html field holds the first page's table.
            // Editor and widget configuration sits in attributes with quotes escaped as &quot;,
            // which the patterns match literally.
            String html = new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_page&cmd=page_content&pn=1&sessionID=" + id), 200))
                    .getString("html");
            // B2's text editor, the first selected; F3's date editor with its value; G2's delete button
            assertTrue(html, Pattern.compile("<td [^>]*editor=\"\\{[^\"]*&quot;type&quot;:&quot;text&quot;[^>]*fsel=\"true\" position=\"B2-0\"").matcher(html).find());
            assertTrue(html, Pattern.compile("editor=\"\\{[^\"]*&quot;location&quot;:&quot;F3&quot;[^\"]*&quot;value&quot;:&quot;2024-01-03&quot;").matcher(html).find());
            assertTrue(html, Pattern.compile("widget=\"\\{[^\"]*deleteReportRow[^\"]*&quot;location&quot;:&quot;G2&quot;").matcher(html).find());

            // the offline page's: the add button's record cell, as its script needs it
            String offline = new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_write_offline&sessionID=" + id), 200))
                    .getJSONArray("reports").getJSONObject(0).getString("html");
            // Only the first entry of the reports array is checked.
            assertTrue(offline, offline.contains("fixCell=\"A2\" fixCount=\"1\""));
        } finally {
            SessionDealWith.closeSession(id);
        }
    }

    /** Opens a fill-in session of orders.cpt, read from its XML. */
    private String openOrders() throws Exception {
        // The template is read from orders.cpt beside this class on the classpath. The session
        // gets the write actor and no parameters; its id is what the fr_page and fr_write URLs
        // pass as sessionID, and the caller must close it.
        WorkBook book = new WorkBook();
        book.readStream(getClass().getResourceAsStream("orders.cpt"));
        return SessionDealWith.registerSession(new ReportSession("127.0.0.1", "orders.cpt", book, new HashMap<String, Object>(),
                ActorFactory.getActor("write")));
    }

    private JSONObject write(String id, String query) throws Exception {
        // query is appended after cmd=, so it names the command and carries that command's own
        // parameters, e.g. cal_write_cell&cell=C2&value=10.
        return new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_write&sessionID=" + id + "&cmd=" + query), 200));
    }

    /** The recalculated cells of a cal_write_cell answer, by name. */
    private static String values(JSONObject answer) throws Exception {
        // A TreeMap orders the cells by name, so the string compares the same whatever order the
        // answer uses, e.g. {E2=15, E4=27}. A name listed twice keeps its last value, and names
        // sort as text, so E10 would come before E2.
        Map<String, Object> values = new TreeMap<String, Object>();
        for (int i = 0; i < answer.getJSONArray("cells").length(); i++) {
            var cell = answer.getJSONArray("cells").getJSONObject(i);
            values.put(cell.getString("cell"), cell.get("value"));
        }
        return values.toString();
    }

    /** Opens a session of two fill-in sheets inserting $a and $b into T, and submits it. */
    private JSONObject submit(int a, int b, Verifier[] checks) throws Exception {
        // These are what the $a and $b formulas of the two sheets' key columns read from the
        // session.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("a", a);
        params.put("b", b);
        // Only the first sheet carries the checks.
        final Object[] sheets = {sheet("$a", checks), sheet("$b", new Verifier[0])};
        // The workbook proxy answers getReportCount with 2 and execute with a WriteRWorkBook
        // holding the same two sheet proxies as S0 and S1. Every other call gets null, false or 0
        // through proxy().
        TemplateWorkBook book = (TemplateWorkBook) proxy(new Class[]{TemplateWorkBook.class}, (p, m, args) -> {
            if (m.getName().equals("getReportCount")) {
                return sheets.length;
            }
            if (m.getName().equals("execute")) {
                WriteRWorkBook result = new WriteRWorkBook(new HashMap());
                for (int i = 0; i < sheets.length; i++) {
                    result.addReport("S" + i, (WriteECReport) sheets[i]);
                }
                return result;
            }
            return null;
        });
        // Registered under the write actor like a real fill-in session; the session is closed
        // whether the submit succeeds or throws.
        String id = SessionDealWith.registerSession(new ReportSession("127.0.0.1", "t.cpt", book, params,
                ActorFactory.getActor("write")));
        try {
            return new JSONObject(JettyTestServer.get(base + id, 200));
        } finally {
            SessionDealWith.closeSession(id);
        }
    }

    /** A calculated fill-in sheet whose template inserts the value of a formula into T. */
    private static Object sheet(String formula, Verifier[] checks) throws Exception {
        // The submitter inserts one row into T whose key column ID takes the formula's value,
        // through the connection h2 registered in setUp.
        final ReportWriteAttr attr = XMLableReader.createXMLableReader("<ReportWriteAttr>"
                + "<Submiter class=\"com.fr.report.write.BuiltInSQLSubmiter\" name=\"s\"><Attributes dsName=\"h2\"/>"
                + "<DMLConfig class=\"" + InsertConfig.class.getName() + "\"><Table name=\"T\"/>"
                + "<ColumnConfig name=\"ID\" isKey=\"true\"><Formula>=" + formula + "</Formula></ColumnConfig>"
                + "</DMLConfig></Submiter></ReportWriteAttr>").readXMLObject(new ReportWriteAttr());
        // The sheet is both a WriteECReport and a WBProvider. It returns the attribute above, the
        // given checks and no cells, so only the submitter's formula produces values.
        return proxy(new Class[]{WriteECReport.class, WBProvider.class}, (p, m, args) -> {
            if (m.getName().equals("getReportWriteAttr")) {
                return attr;
            }
            if (m.getName().equals("checkVerifiers")) {
                return checks;
            }
            if (m.getName().equals("cellIterator")) {
                return Collections.emptyIterator();
            }
            return null;
        });
    }

    /**
     * Makes hashCode and equals work by identity, so a proxy equals only itself. A null answer for
     * a boolean or int method becomes false or 0, since a handler returning null for a primitive
     * return type makes the proxy throw NullPointerException.
     */
    private static Object proxy(Class[] types, InvocationHandler h) {
        return Proxy.newProxyInstance(WriteServiceTest.class.getClassLoader(), types, (p, m, args) -> {
            if (m.getName().equals("hashCode")) {
                return System.identityHashCode(p);
            }
            if (m.getName().equals("equals")) {
                return p == args[0];
            }
            Object v = h.invoke(p, m, args);
            if (v == null && m.getReturnType() == boolean.class) {
                return false;
            }
            if (v == null && m.getReturnType() == int.class) {
                return 0;
            }
            return v;
        });
    }

    /**
     * For example, rows 10 and 11 give 10;11; and an empty table gives an empty string.
     */
    private String ids() throws Exception {
        StringBuilder sb = new StringBuilder();
        ResultSet rs = db.createStatement().executeQuery("SELECT ID FROM T ORDER BY ID");
        while (rs.next()) {
            sb.append(rs.getInt(1)).append(';');
        }
        return sb.toString();
    }
}
