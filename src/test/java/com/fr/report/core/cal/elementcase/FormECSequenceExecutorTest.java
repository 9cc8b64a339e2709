/*
 * Runs forms whose widgets hold element cases and checks the calculated result books and what the
 * report servlet serves for a saved form. Results are read through value(), which unwraps Formula
 * cells. The server test writes a .frm into a temporary web root and starts an embedded server
 * over it. It then requests the form page, takes its session id, and asks for one case's content
 * with that id.
 */
package com.fr.report.core.cal.elementcase;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.JettyTestServer;
import com.fr.web.ReportServlet;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A form's element cases are calculated one by one into a result book whose reports are named
 * after their widgets; a form saved under reportlets/ opens from the server's start and its page
 * asks for each element case's content as HTML.
 */
public class FormECSequenceExecutorTest {

    /**
     * Beyond the converter and page attribute, registers an ElementCaseActor under "elementcase"
     * for the form calculations.
     */
    @BeforeClass
    public static void startAsTheModulesDo() {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
    }

    @Test
    public void elementCasesAreCalculatedIntoABook() {
        FormElementCase first = new FormElementCase();
        first.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=21*2")));
        FormElementCase price = new FormElementCase();
        price.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=20+1")));
        Form form = new Form(new ElementCaseEditor("total", first), new ElementCaseEditor("price", price));

        // The result book keeps the form's order: report 0 is "total" (21*2 = 42) and report 1 is
        // "price" (20+1 = 21).
        ResultWorkBook result = new FormECSequenceExecutor(form, new HashMap<String, Object>()).execute();

        assertEquals("total", result.getReportName(0));
        assertEquals(42, ((Number) value((ResultECReport) result.getReport(0), 0)).intValue());
        assertEquals(21, ((Number) value((ResultECReport) result.getReport(1), 0)).intValue());
        // each case calculates against the form's data sets
        assertTrue(price.getTableDataSource() == form);
    }

    /** A case that sums a later case's expanded cell gets all its boxes, as for an earlier case. */
    @Test
    public void aCaseReadsTheWholeRangeOfALaterCase() throws Exception {
        // The V column holds 42, 40 and 50, so any full sum of the expanded B1 is 132.
        EmbeddedTableData data = new EmbeddedTableData();
        XMLableReader.createXMLableReader("<TableData><ColumnNames><C name=\"V\"/></ColumnNames>"
                + "<Row><V t=\"java.lang.Integer\">42</V></Row><Row><V t=\"java.lang.Integer\">40</V></Row>"
                + "<Row><V t=\"java.lang.Integer\">50</V></Row></TableData>").readXMLObject(data);
        FormElementCase before = new FormElementCase();
        // "regions@B1" names B1 in the case called regions. This case comes before regions in the
        // form.
        before.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=SUM(regions@B1)")));
        FormElementCase regions = new FormElementCase();
        DefaultTemplateCellElement b1 = new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "V"));
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        b1.setCellExpandAttr(down);
        regions.addCellElement(b1);
        FormElementCase after = new FormElementCase();
        // The same formula placed after regions must give the same 132 as the one placed before
        // it.
        after.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=SUM(regions@B1)")));
        Form form = new Form(new ElementCaseEditor("before", before), new ElementCaseEditor("regions", regions),
                new ElementCaseEditor("after", after));
        form.putTableData("ds", data);

        // Runs through Form.execute with a null second argument instead of building an executor
        // directly.
        ResultWorkBook result = form.execute(new HashMap<String, Object>(), null);

        // Report 2 is "after" and report 0 is "before"; both check 42 + 40 + 50 = 132.
        assertEquals(132, ((Number) value((ResultECReport) result.getReport(2), 0)).intValue());
        assertEquals(132, ((Number) value((ResultECReport) result.getReport(0), 0)).intValue());
    }

    /** A .frm under reportlets/ opens through the report servlet; its page asks for each case's HTML. */
    @Test
    public void formOpensFromTheServerStartWithItsCasesContent() throws Exception {
        // The saved file goes under WEB-INF/reportlets of a fresh temporary root, which is where
        // the request's reportlet=f.frm finds it.
        File root = Files.createTempDirectory("webroot").toFile();
        File reportlets = new File(root, "WEB-INF/reportlets");
        reportlets.mkdirs();
        FormElementCase first = new FormElementCase();
        first.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=21*2")));
        FormElementCase price = new FormElementCase();
        // $p comes from the request parameter, so p=20 makes this case 21.
        price.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$p+1")));
        try (OutputStream out = new FileOutputStream(new File(reportlets, "f.frm"))) {
            new Form(new ElementCaseEditor("total", first), new ElementCaseEditor("price", price)).export(out);
        }

        JettyTestServer server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", root);
        try {
            String base = server.url("/webroot/ReportServer");
            String page = JettyTestServer.get(base + "?reportlet=f.frm&p=20", 200);
            // Checks that the page script loops over the two cases and builds the content request.
            assertTrue(page, page.contains("i < 2;") && page.contains("op=fr_form&cmd=form_content"));
            // The numeric session id from the page is reused so the content request hits the same
            // calculated form.
            Matcher m = Pattern.compile("sessionID=([0-9]+)").matcher(page);
            assertTrue(page, m.find());
            // reportIndex=1 selects the second case, "price".
            String html = JettyTestServer.get(base + "?op=fr_form&cmd=form_content&reportIndex=1&sessionID=" + m.group(1), 200);
            // The content must hold price's 21 and not total's 42, proving only the requested case
            // is rendered.
            assertTrue(html, html.contains("formContentDIV") && html.contains(">21<") && !html.contains(">42<"));
            assertTrue(html, html.contains("<form name=\"form-price\" class=\"form-submit\""));
        } finally {
            server.stop();
            // Clears the current environment once the server is stopped, so tests run later do not
            // inherit it.
            FRContext.setCurrentEnv(null);
        }
    }

    /**
     * Reads row 0 of the given column. A Formula cell is unwrapped to its result because the value
     * may be the Formula object rather than a plain value.
     */
    private static Object value(ResultECReport report, int column) {
        Object v = report.getCellElement(column, 0).getValue();
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }
}
