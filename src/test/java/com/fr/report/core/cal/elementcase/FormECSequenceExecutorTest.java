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
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * A form's element cases are calculated one by one into a result book whose reports are named
 * after their widgets.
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
