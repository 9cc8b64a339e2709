package com.fr.report.core.cal.elementcase;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ElementCaseActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.web.JettyTestServer;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A form's element cases are calculated one by one into a result book whose reports are named
 * after their widgets; the form's content writer answers one of them as HTML.
 */
public class FormECSequenceExecutorTest {

    @Test
    public void elementCasesAreCalculatedIntoABook() {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
        final FormElementCase first = new FormElementCase();
        first.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=21*2")));
        final FormElementCase price = new FormElementCase();
        price.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=20+1")));
        Form form = new Form(new Widget("total", first), new Widget("price", price));

        ResultWorkBook result = new FormECSequenceExecutor(form, new HashMap<String, Object>()).execute();

        assertEquals("total", result.getReportName(0));
        assertEquals(42, ((Number) value((ResultECReport) result.getReport(0))).intValue());
        assertEquals(21, ((Number) value((ResultECReport) result.getReport(1))).intValue());
        // each case calculates against the form's data sets
        assertTrue(price.getTableDataSource() == form);
    }

    /** The writer the engine marks answers a session's form element case (reportIndex) as HTML. */
    @Test
    public void contentWriterAnswersAnElementCaseAsHtml() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        StableFactory.registerMarkedClass("SheetPage", com.fr.page.SheetPage.class);
        StableFactory.registerMarkedClass("com.fr.base.ContentWriter", com.fr.report.core.FormContentWriter.class);
        ActorFactory.registerActor("elementcase", new ElementCaseActor());
        final FormElementCase first = new FormElementCase();
        first.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=21*2")));
        final FormElementCase price = new FormElementCase();
        price.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$p+1")));
        final Form form = new Form(new Widget("total", first), new Widget("price", price));
        com.fr.main.TemplateWorkBook book = (com.fr.main.TemplateWorkBook) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{com.fr.main.TemplateWorkBook.class}, (p, m, a) ->
                        "execute".equals(m.getName()) ? new FormECSequenceExecutor(form, (java.util.Map) a[0]).execute()
                                : "getReportName".equals(m.getName()) ? ((Widget) form.getElementCases()[(Integer) a[0]]).getWidgetName() : null);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("p", 20);
        String id = com.fr.web.core.SessionDealWith.registerSession(new com.fr.web.core.ReportSession("127.0.0.1", "f.frm", book, params, null));

        JettyTestServer server = JettyTestServer.start(new javax.servlet.http.HttpServlet() {
            protected void service(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {
                StableFactory.getMarkedInstanceObjectFromClass("com.fr.base.ContentWriter", com.fr.base.ContentWriter.class)
                        .formWriteContentAction(req, res, req.getParameter("sessionID"));
            }
        }, null, "/form", null);
        try {
            String html = JettyTestServer.get(server.url("/form?reportIndex=1&sessionID=" + id), 200);
            assertTrue(html, html.contains("formContentDIV") && html.contains(">21<") && !html.contains(">42<"));
            assertTrue(html, html.contains("<form name=\"form-price\" class=\"form-submit\""));
        } finally {
            server.stop();
            com.fr.web.core.SessionDealWith.closeSession(id);
        }
    }

    private static Object value(ResultECReport report) {
        Object v = report.getCellElement(0, 0).getValue();
        return v instanceof Formula ? ((Formula) v).getResult() : v;
    }

    private static class Form implements FormProvider, TableDataSource {
        private final ElementCaseEditorProvider[] widgets;

        Form(ElementCaseEditorProvider... widgets) {
            this.widgets = widgets;
        }

        public ElementCaseEditorProvider[] getElementCases() {
            return widgets;
        }

        public TableData getTableData(String name) {
            return null;
        }
    }

    private static class Widget implements ElementCaseEditorProvider {
        private final String name;
        private final FormElementCase ec;

        Widget(String name, FormElementCase ec) {
            this.name = name;
            this.ec = ec;
        }

        public String getWidgetName() {
            return name;
        }

        public FormElementCaseProvider getElementCase() {
            return ec;
        }
    }
}
