/*
 * Fills an in-memory H2 table with 120 names and calculates sheets with layer attributes over it.
 * One test reads the pages directly from the LayerReport result. The other serves a two-sheet
 * template through an embedded report servlet and asks the page service for pages. In that second
 * test, sheet 0 uses default layering over the plain SQL. Sheet 1 uses page queries of 10 rows
 * whose names end in "*", so the served HTML shows which SQL produced each row.
 */
package com.fr.report.core.cal.layer;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.JettyTestServer;
import com.fr.web.ReportServlet;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sheet with layer attributes over a database data set: the paged actor calculates it in layers,
 * and its pages are read while the layer thread fills them.
 */
public class LayerReportTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive between connections, so the
     * table made in prepare is seen by later connections.
     */
    private static final String URL = "jdbc:h2:mem:layer;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void prepare() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        // Registers the page classes that the layer calculation creates by their marked names.
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
        Connection c = DriverManager.getConnection(URL, "sa", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
        // Inserts IDs 1 to 120 with names N1 to N120, so ORDER BY ID gives N1 first and N120 last.
        for (int i = 1; i <= 120; i++) {
            st.execute("INSERT INTO T VALUES (" + i + ", 'N" + i + "')");
        }
        st.close();
    }

    @Test
    public void rowsAreStreamedIntoPages() throws Exception {
        WorkBook book = new WorkBook();
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "SELECT NAME FROM T ORDER BY ID"));
        WorkSheet ws = new WorkSheet();
        book.addReport("layer", ws);
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        a1.setCellExpandAttr(attr);
        ws.addCellElement(a1);
        // An empty LayerReportAttr is enough for the paged actor to return a LayerReport.
        ws.setLayerReportAttr(new LayerReportAttr());

        ResultReport result = ws.execute(new HashMap(), new PageActor());
        assertTrue(result instanceof LayerReport);

        PageSetProvider pages = result.generateReportPageSet(null);
        // The first clipped page starts with N1, the lowest ID.
        ClippedECPage first = (ClippedECPage) pages.getPage(0).getPages()[0];
        assertEquals("N1", first.getPageCells().get(0).getCell().getValue());
        ReportPage second = (ReportPage) pages.getPage(1);
        // Page numbers are 1-based, so the page at index 1 reports 2.
        assertEquals(2, second.getCurrentPageNumber());
        pages.release();
        // The count is read after release and is the full 120 rows, not only those shown on the
        // pages read.
        assertEquals(120, ((LayerReport) result).getRowCount());
    }

    /**
     * A template of a plain layered sheet and a page-query one, opened through the report
     * servlet: the page service answers the pages of each.
     */
    @Test
    public void layeredSheetsReachTheirPagesThroughThePageService() throws Exception {
        File root = Files.createTempDirectory("webroot").toFile();
        File reportlets = new File(root, "WEB-INF/reportlets");
        reportlets.mkdirs();
        DBTableData data = new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "SELECT NAME FROM T ORDER BY ID");
        // The page query appends "*" to each name, so rows fetched a page at a time can be told
        // from rows of the plain SQL.
        data.setPageQuerySql("SELECT NAME || '*' AS NAME FROM T ORDER BY ID LIMIT ${fr_pagesize} OFFSET ${fr_pagestart}");
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        // Sheet 0 takes default layer attributes; sheet 1 reads 10 rows per page through the page
        // query.
        String[] attrs = {"<LayerReportAttr/>", "<LayerReportAttr isPageQuery=\"true\" countPerPage=\"10\"/>"};
        for (int i = 0; i < attrs.length; i++) {
            WorkSheet ws = new WorkSheet();
            DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
            CellExpandAttr attr = new CellExpandAttr();
            attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
            a1.setCellExpandAttr(attr);
            ws.addCellElement(a1);
            LayerReportAttr layer = new LayerReportAttr();
            XMLableReader.createXMLableReader(attrs[i]).readXMLObject(layer);
            ws.setLayerReportAttr(layer);
            book.addReport("sheet" + i, ws);
        }
        try (OutputStream out = new FileOutputStream(new File(reportlets, "layer.cpt"))) {
            book.export(out);
        }
        JettyTestServer server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", root);
        try {
            String base = server.url("/webroot/ReportServer");
            // The session id appears quoted in the page script and is reused for page and export
            // requests.
            Matcher m = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(JettyTestServer.get(base + "?reportlet=layer.cpt", 200));
            assertTrue(m.find());
            String page = base + "?op=fr_page&cmd=page_content&sessionID=" + m.group(1);
            // pn=2 asks for the second page of sheet 0, the plain layered sheet.
            JSONObject plain = new JSONObject(JettyTestServer.get(page + "&reportIndex=0&pn=2", 200));
            // the layer thread cuts the rows by the paper's height: the second page ends the table
            assertTrue(plain.getString("html"), plain.getString("html").contains(">N74<") && plain.getString("html").contains(">N120<"));
            JSONObject query = new JSONObject(JettyTestServer.get(page + "&reportIndex=1&pn=2", 200));
            // 120 rows at 10 per page gives 12 pages.
            assertEquals(12, query.getInt("reportTotalPage"));
            // Page 2 of the page-query sheet holds rows 11 to 20, so N11* is present and N10* from
            // page 1 is not.
            assertTrue(query.getString("html"), query.getString("html").contains(">N11*<") && !query.getString("html").contains(">N10*<"));
            // The Excel export must begin with "PK", the ZIP archive signature.
            assertTrue(JettyTestServer.get(base + "?op=export&format=excel&sessionID=" + m.group(1), 200).startsWith("PK"));
        } finally {
            server.stop();
            // Clears the current environment after the server stops so it does not carry into
            // later tests.
            FRContext.setCurrentEnv(null);
        }
    }
}
