package com.fr.web.output.html;

import com.fr.base.FRContext;
import com.fr.base.present.FormulaPresent;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.FRFont;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.JettyTestServer;
import com.fr.web.ReportServlet;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What cells hold reaches the page and the exports, with the shipped example templates served by
 * the report servlet: a chart in a cell as an image the page loads (and as drawing in the PDF,
 * SVG and image exports; the Word export a table of the cells' texts), a cell's hyperlink with its parameter's result, a background given by a
 * highlight's condition to some of the expanded cells, a poly sheet's blocks of cells and its
 * chart block, each at its place, a sub-report as a frame of its template, and a sheet's floats
 * on the page and in the PDF export.
 */
public class CellContentPageTest {

    /**
     * This path is relative to the working directory, so the tests have to run from the project
     * root.
     */
    private static final String REPORTLETS = "src/main/webapp/WEB-INF/reportlets/";
    private static File reportlets;
    private static JettyTestServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File root = Files.createTempDirectory("webroot").toFile();
        reportlets = new File(root, "WEB-INF/reportlets");
        reportlets.mkdirs();
        // The shipped templates are copied, so the templates that tests write go into the
        // temporary web root and not into src.
        for (String name : new String[]{"cities.cpt", "cities-poly.cpt"}) {
            Files.copy(new File(REPORTLETS + name).toPath(), new File(reportlets, name).toPath());
        }
        server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", root);
        base = server.url("/webroot/ReportServer");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void chartInACellIsAnImageAndDrawnInTheExports() throws Exception {
        String session = session("cities.cpt");
        String html = page(session);
        // The image source is relative ("?op=..."), and the page escapes & as &amp;, which is
        // undone before the request.
        Matcher img = Pattern.compile("<img src=\"\\?(op=fr_attach[^\"]*)\"").matcher(html);
        assertTrue(html, img.find());
        // Skips byte 0 of the PNG signature; bytes 1 to 3 are "PNG".
        assertTrue(get(base + "?" + img.group(1).replace("&amp;", "&")).startsWith("PNG", 1));
        assertTrue(get(base + "?op=export&format=svg&sessionID=" + session).contains("<image"));
        // In a PDF, "/Subtype /Image" marks an embedded image object.
        assertTrue(get(base + "?op=export&format=pdf&sessionID=" + session).contains("/Subtype /Image"));
    }

    /** The Image entry's PNG shows the chart's bars (blue); a format ImageIO does not write gets 400. */
    @Test
    public void imageExportDrawsTheChart() throws Exception {
        String url = base + "?op=export&format=image&sessionID=" + session("cities.cpt") + "&extype=";
        HttpURLConnection c = JettyTestServer.open(url + "png", null, 200);
        assertEquals("image/png", c.getContentType());
        assertTrue(c.getHeaderField("Content-Disposition").contains("cities.png"));
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(JettyTestServer.read(c)));
        int[] px = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
        // (p & 0xff) is blue and (p >> 16 & 0xff) is red. A pixel whose blue exceeds its red by
        // more than 80 counts as bar colour.
        assertTrue(IntStream.of(px).anyMatch(p -> (p & 0xff) - (p >> 16 & 0xff) > 80));
        // An extype that ImageIO cannot write is answered with 400.
        JettyTestServer.get(url + "nosuch", 400);
    }

    /** The Word entry's .docx has the page's cells as a table: the cities in order, the chart's merged cell without text. */
    @Test
    public void wordExportHasTheCellsAsATable() throws Exception {
        HttpURLConnection c = JettyTestServer.open(base + "?op=export&format=word&sessionID=" + session("cities.cpt"), null, 200);
        XWPFTable table = new XWPFDocument(c.getInputStream()).getTables().get(0);
        assertEquals("Rome", table.getRow(0).getCell(0).getText());
        assertEquals("7", table.getRow(1).getCell(1).getText());
        assertEquals("Lima", table.getRow(2).getCell(0).getText());
        // Row 6 is the chart's merged cell: no text, and it spans 4 grid columns.
        assertEquals("", table.getRow(6).getCell(0).getText());
        assertEquals(4, table.getRow(6).getCell(0).getCTTc().getTcPr().getGridSpan().getVal().intValue());
    }

    @Test
    public void hyperlinkCarriesItsParameterPerCell() throws Exception {
        String html = page(session("cities.cpt"));
        assertTrue(html, html.contains("<td onclick=\"(function(){var city = &quot;Oslo&quot;;window.location.href"));
    }

    /** Amounts above 6 get a yellow background: Oslo's 7 and Lima's 9, not Rome's 5. */
    @Test
    public void backgroundHighlightFollowsItsCondition() throws Exception {
        String html = page(session("cities.cpt"));
        // Ids name the column and row, then the page: B1-0 is Rome's amount 5, which stays without
        // a background.
        assertTrue(html, !style(html, "B1-0").contains("background-color"));
        assertTrue(html, style(html, "B2-0").contains("background-color:rgb(255,255,0)"));
        assertTrue(html, style(html, "B3-0").contains("background-color:rgb(255,255,0)"));
    }

    /** The fill-in page shows the chart, the hyperlinks and the highlights as the paged page does; its offline page the chart. */
    @Test
    public void writePageShowsChartHyperlinkAndHighlight() throws Exception {
        String session = session("cities.cpt&op=write");
        String html = page(session);
        // A "ChartPainter@" text would be an object printed by its default toString and not drawn
        // as an image.
        assertTrue(html, html.contains("<img src=\"?op=fr_attach") && !html.contains("ChartPainter@"));
        String offline = new JSONObject(get(base + "?op=fr_write_offline&sessionID=" + session)).getJSONArray("reports").getJSONObject(0).getString("html");
        assertTrue(offline, offline.contains("<img src=\"?op=fr_attach") && !offline.contains("BufferedImage@"));
        assertTrue(html, html.contains("<td onclick=\"(function(){var city = &quot;Oslo&quot;;window.location.href"));
        assertTrue(html, style(html, "B2-0").contains("background-color:rgb(255,255,0)"));
    }

    /** A cell's font reaches the page by the name the template gives, not the server's stand-in for it. */
    @Test
    public void cellFontKeepsItsName() throws Exception {
        String html = page(session("cities.cpt"));
        // The font name is the template's own FRFont.DEFAULT_FONTNAME, even where the server draws
        // with another font.
        assertTrue(html, style(html, "B1-0").contains("font-family:" + FRFont.DEFAULT_FONTNAME + ";"));
    }

    @Test
    public void polyChartBlockIsReadAndPlacedWithTheCellBlocks() throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream(REPORTLETS + "cities-poly.cpt")) {
            book.readStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.export(out);
        WorkBook back = new WorkBook();
        back.readStream(new ByteArrayInputStream(out.toByteArray()));
        // Block 2 must be the chart block that survives a write and read-back, with its chart and
        // bounds unchanged.
        PolyChartBlock chart = (PolyChartBlock) ((PolyWorkSheet) back.getReport(0)).getBlock(2);
        assertEquals(1, ((ChartCollection) chart.getChartCollection()).getChartCount());
        assertEquals(((PolyChartBlock) ((PolyWorkSheet) book.getReport(0)).getBlock(2)).getBounds(), chart.getBounds());

        String html = page(session("cities-poly.cpt"));
        // the right block at its 2 in, its cells' ids apart from the left block's; the chart 1.5 in down
        assertTrue(html, html.contains("left:192px;top:0px;\"><table") && html.contains("id=\"A1-0-1\""));
        // At 96 px per inch, 2 in is 192 px and 1.5 in is 144 px.
        assertTrue(html, html.contains("left:0px;top:144px;\"><img src=\"?op=fr_attach"));
    }

    /** The view page shows what a cell's present gives it, not its own value. */
    @Test
    public void viewPageShowsThePresentedValue() throws Exception {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, Integer.valueOf(5));
        // $$$ is the cell's own value, so the 5 is shown as 5*2=10.
        a1.setPresent(new FormulaPresent("=$$$ * 2"));
        sheet.addCellElement(a1);
        WorkBook book = new WorkBook();
        book.addReport("sheet1", sheet);
        try (OutputStream out = new FileOutputStream(new File(reportlets, "present.cpt"))) {
            book.export(out);
        }
        String html = page(session("present.cpt&op=view"));
        assertTrue(html, html.contains(">10<"));
    }

    /** A cell's sub-report is a frame of its template, run with the parameter worked out for the cell. */
    @Test
    public void subReportShowsItsTemplateWithItsParameters() throws Exception {
        write("sub.cpt", "<C c=\"0\" r=\"0\"><O t=\"Formula\">=\"Hi \" + $city</O></C>");
        write("main.cpt", "<C c=\"0\" r=\"0\"><O t=\"S\">São Paulo</O></C><C c=\"0\" r=\"1\">"
                + "<O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.SubReport\" path=\"sub.cpt\">"
                + "<KV key=\"city\" value=\"=A1\"/></O></C>");
        Matcher frame = Pattern.compile("<iframe src=\"\\?reportlet=([^\"]*)\"").matcher(page(session("main.cpt")));
        assertTrue(frame.find());
        // The frame's query carries city, escaped as &amp; in the page, so the sub-report shows
        // "Hi São Paulo".
        assertTrue(page(session(frame.group(1).replace("&amp;", "&"))).contains(">Hi São Paulo<"));
    }

    /** A template's page header, read from its XML, is written above the page's cells. */
    @Test
    public void pageShowsTheTemplatesHeader() throws Exception {
        Files.write(new File(reportlets, "header.cpt").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"8.0\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><Header reportPageType=\"0\" class=\"com.fr.base.headerfooter.ReportHF\">"
                + "<CenterList><HFElement class=\"com.fr.base.headerfooter.FormulaHFElement\"><Formula>=\"Sales\"</Formula></HFElement></CenterList></Header>"
                + "<ElementCase><CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">a</O></C></CellElementList></ElementCase></Report></WorkBook>")
                .getBytes(StandardCharsets.UTF_8));
        String html = page(session("header.cpt"));
        assertTrue(html, html.contains(">Sales<"));
    }

    private static void write(String name, String cells) throws Exception {
        // Wraps the given cells in the smallest workbook with one sheet.
        Files.write(new File(reportlets, name).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"8.0\">"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><ElementCase><CellElementList>"
                + cells + "</CellElementList></ElementCase></Report></WorkBook>").getBytes(StandardCharsets.UTF_8));
    }

    /** An empty place before a cell keeps the cell in its own column. */
    @Test
    public void cellAfterAnEmptyPlaceKeepsItsColumn() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "a"));
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, "c"));
        WorkBook book = new WorkBook();
        book.addReport("sheet1", sheet);
        try (OutputStream out = new FileOutputStream(new File(reportlets, "gap.cpt"))) {
            book.export(out);
        }
        String html = page(session("gap.cpt"));
        // The empty td for column B keeps "c" in column C, with id C1-0.
        assertTrue(html, Pattern.compile(">a</td><td></td><td id=\"C1-0\"").matcher(html).find());
    }

    /**
     * A float text with a hyperlink, a float sum and a float chart below a column that expands
     * over two pages (12 rows of 1 in) move below its rows, onto the second page, the chart too
     * though it comes first in the template and reaches furthest.
     */
    @Test
    public void floatsFollowTheExpandedColumnOntoItsLastPage() throws Exception {
        String session = session(floats());
        String first = page(session, 1);
        // The floats move with the column's last rows, so the first page has none.
        assertTrue(first, !first.contains("class=\"float\""));
        String html = page(session, 2);
        // the column's last 2 rows on the page (192 px), then the float's own 0.25 in
        assertTrue(html, html.contains("left:0px;top:216px;width:96px;height:24px;table-layout:fixed;\"><tr>"
                + "<td onclick=\"(function(){var v = &quot;Below&quot;;alert(v);}());\" style=\"font-family:Dialog;"
                + "font-size:12pt;font-weight:bold;color:#ff0000;"));
        // The float sum covers all 12 expanded rows: 1+2+...+12=78.
        assertTrue(html, html.contains(">78</td>"));
        // The chart's 3.25 in is 2.25 in below row 1, so 192 + 216 = 408 px.
        assertTrue(html, Pattern.compile("top:408px;[^>]*><tr><td[^>]*><img src=\"\\?op=fr_attach").matcher(html).find());
    }

    /** The PDF export draws the red float text on the second page only. */
    @Test
    public void pdfExportDrawsTheFloats() throws Exception {
        byte[] pdf = JettyTestServer.read(JettyTestServer.open(base + "?op=export&format=pdf&sessionID=" + session(floats()), null, 200));
        // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets into the PDF.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // FF D8 FF begins a JPEG; the second such start begins the second page's image.
        int second = text.indexOf("\u00ff\u00d8\u00ff", text.indexOf("\u00ff\u00d8\u00ff") + 1);
        assertTrue(red(ImageIO.read(new ByteArrayInputStream(pdf, second, pdf.length - second))));
        assertTrue(!red(ImageIO.read(new ByteArrayInputStream(pdf, text.indexOf("\u00ff\u00d8\u00ff"), second))));
    }

    private static boolean red(BufferedImage image) {
        int[] px = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // A pixel counts as red with red over 200 and green and blue under 80. That matches the
        // float text's foreground -65536, which as an ARGB int is 0xFFFF0000.
        return IntStream.of(px).anyMatch(p -> (p >> 16 & 0xff) > 200 && (p >> 8 & 0xff) < 80 && (p & 0xff) < 80);
    }

    /** The template of the float tests, its chart the one of cities.cpt; its name. */
    private static String floats() throws Exception {
        String cities = new String(Files.readAllBytes(new File(reportlets, "cities.cpt").toPath()), StandardCharsets.UTF_8);
        // Takes the chart's value element from cities.cpt; the +4 below keeps its closing "</O>"
        // tag.
        int chart = cities.indexOf("<O t=\"XMLable\" class=\"com.fr.chart.chartattr.ChartCollection\">");
        StringBuilder rows = new StringBuilder();
        // 12 data rows holding 1 to 12. Row 1's column expands down over them, one inch per row,
        // across two pages.
        for (int i = 1; i <= 12; i++) {
            rows.append("<Row><V t=\"java.lang.Integer\">").append(i).append("</V></Row>");
        }
        // Lengths are in the template's own units. The floats sit at 1.25 in (text), 2.25 in (sum)
        // and 3.25 in (chart), all below row 1.
        long inch = 2743200, quarter = inch / 4;
        Files.write(new File(reportlets, "floats.cpt").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"8.0\">"
                + "<TableDataMap><TableData name=\"ds\" class=\"com.fr.data.impl.EmbeddedTableData\"><ColumnNames><C name=\"N\"/></ColumnNames>"
                + rows + "</TableData></TableDataMap><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"sheet1\"><ElementCase>"
                + "<RowHeight defaultValue=\"381000\">" + inch + "</RowHeight><CellElementList><C c=\"0\" r=\"0\">"
                + "<O t=\"XMLable\" class=\"com.fr.report.cell.cellattr.core.group.DSColumn\" dsName=\"ds\" columnName=\"N\"/>"
                + "<Expand dir=\"0\"/></C></CellElementList><FloatElementList>"
                + "<FloatElement name=\"chart\"><Location leftDistance=\"0\" topDistance=\"" + (3 * inch + quarter) + "\" width=\"" + 2 * inch
                + "\" height=\"" + inch + "\"/>" + cities.substring(chart, cities.indexOf("</O>", chart) + 4) + "</FloatElement>"
                + "<FloatElement name=\"text\"><Location leftDistance=\"0\" topDistance=\"" + (inch + quarter) + "\" width=\"" + inch
                + "\" height=\"" + quarter + "\"/><O t=\"S\">Below</O><Style><FRFont name=\"Dialog\" style=\"1\" size=\"12\" foreground=\"-65536\"/></Style>"
                + "<NameJavaScriptGroup><NameJavaScript name=\"a\"><JavaScript class=\"com.fr.js.JavaScriptImpl\"><Parameters>"
                + "<Parameter name=\"v\" formula=\"=$$$\"/></Parameters><Content>alert(v);</Content></JavaScript></NameJavaScript></NameJavaScriptGroup></FloatElement>"
                + "<FloatElement name=\"sum\"><Location leftDistance=\"0\" topDistance=\"" + (2 * inch + quarter) + "\" width=\"" + inch
                + "\" height=\"" + quarter + "\"/><O t=\"Formula\">=SUM(A1)</O></FloatElement>"
                + "</FloatElementList></ElementCase></Report></WorkBook>").getBytes(StandardCharsets.UTF_8));
        return "floats.cpt";
    }

    private static String session(String reportlet) throws Exception {
        // Every page request needs a session, which opening the reportlet starts and which its
        // loading page names.
        Matcher m = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(get(base + "?reportlet=" + reportlet));
        assertTrue(m.find());
        return m.group(1);
    }

    private static String page(String session) throws Exception {
        return page(session, 1);
    }

    private static String page(String session, int pn) throws Exception {
        return new JSONObject(get(base + "?op=fr_page&cmd=page_content&pn=" + pn + "&sessionID=" + session)).getString("html");
    }

    private static String style(String html, String id) {
        // Finds the style of the cell whose id is given; the assertion fails with the page if
        // there is no such cell.
        Matcher m = Pattern.compile("<td[^>]* id=\"" + id + "\" style=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    private static String get(String url) throws Exception {
        return JettyTestServer.get(url, 200);
    }
}
