/*
 * Renders single cells of a fill-in page through WriteCellWriter and checks the td markup it
 * returns. The cells are WriteCellElement proxies built by cell(). All three cells share one page
 * case and one calculator, so the fsel expected on the first editor and not on the second depends
 * on state carried from one writeCell call to the next.
 */
package com.fr.write.web.chwriter;

import com.fr.base.Style;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.Widget;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The td of the cells of a fill-in page: a deleted record's cell is hidden, an editor's cell
 * carries the editor's configuration, and only the first editor is selected when the page opens.
 */
public class WriteCellWriterTest {

    @Test
    public void writesEditorsAndHidesDeletedCells() {
        // The writer gets no owner and a null report; these cases are expected to need neither.
        WriteCellWriter writer = new WriteCellWriter(null, 0, (CalculatableReport) null);
        WebWriteByPageReportCase page = new WebWriteByPageReportCase();
        Calculator c = Calculator.createCalculator();

        // The date editor's cell, at column 0, row 1 in an 80 by 20 box, must carry the editor as
        // an attribute of type datetime, with quotes escaped or not, and must show the cell's
        // value.
        String first = writer.writeCell(new HtmlWriteCellBox(cell(0, 1, "2024-01-02", new DateEditor(), false), 80, 20, null), page, c).toHtml();
        assertTrue(first, first.contains("editor=\"{"));
        assertTrue(first, first.contains("&quot;type&quot;:&quot;datetime&quot;") || first.contains("\"type\":\"datetime\""));
        assertTrue(first, first.contains("fsel=\"true\""));
        assertTrue(first, first.contains("2024-01-02"));

        String second = writer.writeCell(new HtmlWriteCellBox(cell(0, 2, "x", new DateEditor(), false), 80, 20, null), page, c).toHtml();
        assertFalse(second, second.contains("fsel"));

        // A deleted cell without a widget is written hidden, with class del, and without its
        // value.
        String deleted = writer.writeCell(new HtmlWriteCellBox(cell(0, 3, "gone", null, true), 80, 20, null), page, c).toHtml();
        assertTrue(deleted, deleted.contains("class=\"del\""));
        assertTrue(deleted, deleted.contains("display:none"));
        assertFalse(deleted, deleted.contains("gone"));
    }

    /**
     * Spans are 1 and the style is the default, so the writer sees a plain one-cell element. Any
     * other boolean method answers false and every other method null.
     */
    private static WriteCellElement cell(int column, int row, Object value, Widget widget, boolean deleted) {
        return (WriteCellElement) Proxy.newProxyInstance(WriteCellWriterTest.class.getClassLoader(),
                new Class[]{WriteCellElement.class}, (p, m, args) -> {
                    switch (m.getName()) {
                        case "getColumn": return column;
                        case "getRow": return row;
                        case "getColumnSpan":
                        case "getRowSpan": return 1;
                        case "getValue": return value;
                        case "getWidget": return widget;
                        case "isDel": return deleted;
                        case "getStyle": return Style.DEFAULT_STYLE;
                        default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
