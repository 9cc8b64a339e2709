/*
 * Tests the paging of a names sheet built in memory. The sheet has a one-column embedded table of
 * ten names, a title in A1 and a DSColumn in A2 that expands downward. One test sets a
 * WorkSheetAttr break and runs the sheet through SE, reading result cells by column and row. The
 * other marks A2 with a page break after its row and a repeated head row, then executes the
 * workbook and generates its page set. The BeforeClass method sets the value converter, registers
 * the page actor and initialises the page module once for the class.
 */
package com.fr.report.core.cal;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.main.impl.WorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageCell;
import com.fr.page.PageSetProvider;
import com.fr.page.module.PageModule;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.PageActor;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Paging of a result sheet: a column break lays the records side by side (ColumnRowBreak), then
 * the page generator cuts the sheet at a cell's page break and repeats the head row.
 */
public class ColumnRowBreakTest {

    @BeforeClass
    public static void startAsTheModuleDoes() {
        // Set before any calculation so that cell values are converted through
        // CellElementValueConverter.
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        ActorFactory.registerActor("page", new PageActor());
        new PageModule().init();
    }

    /** A sheet: A1 the title "Name", A2 the ten names N1..N10 down. */
    private static WorkSheet namesSheet() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        StringBuilder xml = new StringBuilder("<TableData><ColumnNames><C name=\"NAME\"/></ColumnNames>");
        for (int i = 1; i <= 10; i++) {
            xml.append("<Row><V t=\"java.lang.String\">N").append(i).append("</V></Row>");
        }
        XMLableReader.createXMLableReader(xml.append("</TableData>").toString()).readXMLObject(data);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        book.addReport("names", ws);
        // DefaultTemplateCellElement takes the column first and then the row: (0, 0) is A1 and (0,
        // 1) is A2.
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "Name"));
        DefaultTemplateCellElement a2 = new DefaultTemplateCellElement(0, 1, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        // TOP_TO_BOTTOM makes the ten names fill the rows below the title.
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        a2.setCellExpandAttr(attr);
        ws.addCellElement(a2);
        return ws;
    }

    @Test
    public void columnBreakLaysRecordsSideBySideWithTheTitleRepeated() throws Exception {
        WorkSheet ws = namesSheet();
        WorkSheetAttr attr = new WorkSheetAttr();
        attr.setDirection(WorkSheetAttr.ROW_BREAK);
        attr.setStartIndex(1);
        attr.setEndIndex(1);
        // The assertions below show the ten records cut into two pieces of five, set side by side,
        // each with the title row on top.
        attr.setCount(2);
        attr.setIndexsToCopy("1");
        ws.setWorkSheetAttr(attr);

        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        for (int piece = 0; piece < 2; piece++) {
            assertEquals("Name", result.getCellElement(piece, 0).getValue());
            for (int r = 1; r <= 5; r++) {
                // Cells are addressed as column piece, row r: piece * 5 + r gives N1 to N5 in
                // column 0 and N6 to N10 in column 1.
                assertEquals("N" + (piece * 5 + r), result.getCellElement(piece, r).getValue());
            }
        }
        // Six rows: the title plus five names.
        assertEquals(6, result.getRowCount());
    }

    @Test
    public void pagesBreakAfterAMarkedRowAndRepeatTheHeadRow() throws Exception {
        WorkSheet ws = namesSheet();
        CellPageAttr breakAfter = new CellPageAttr();
        // The page break is read from XML, which sets only pageAfterRow.
        XMLableReader.createXMLableReader("<CellPageAttr pageAfterRow=\"true\"/>").readXMLObject(breakAfter);
        // Set on the template cell A2; the ten pages below show that each expanded name row
        // carries the break.
        ws.getTemplateCellElement(0, 1).setCellPageAttr(breakAfter);
        ReportPageAttr head = new ReportPageAttr();
        head.setRepeatHeaderRowFrom(0);
        head.setRepeatHeaderRowTo(0);
        ws.setReportPageAttr(head);

        // the workbook's pages, as the page actor's view reads them
        PageSetProvider pages = ((WorkBook) ws.getTemplateWorkBook()).execute(new HashMap(), new PageActor())
                .generateReportPageSet(null);
        // a break after each of the ten name rows: ten pages, the title on top of each
        assertEquals(10, pages.size());
        for (int p = 0; p < 10; p++) {
            // Only the first of each page's inner pages is read; its cells come title first, then
            // that page's name.
            List<PageCell> cells = ((ClippedECPage) pages.getPage(p).getPages()[0]).getPageCells();
            assertEquals("Name", cells.get(0).getCell().getValue());
            assertEquals("N" + (p + 1), cells.get(1).getCell().getValue());
            // The name sits in row 1 on every page because the repeated head row takes row 0.
            assertEquals(1, cells.get(1).getRow());
        }
        pages.release();
    }
}
