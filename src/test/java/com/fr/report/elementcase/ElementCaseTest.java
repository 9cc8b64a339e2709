/*
 * Checks the template grid through its block and sheet classes: a workbook saved and read back is
 * equal to the source, clones share no state with it, and inserting or removing rows and columns
 * moves cells, heights, page ranges, float elements, expand parents, highlights and formula
 * references. Most grid tests start from sample(), which is built fresh on each call, so no test
 * sees another's edits. save() gives a book's exported text for the round trips.
 */
package com.fr.report.elementcase;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.data.condition.FormulaCondition;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.ValueHighlightAction;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.script.Calculator;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.main.impl.WorkBook;
import com.fr.report.worksheet.TemplateElementCaseBlockImplement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The template grid (AbstractElementCase through the template block): XML round trip, clone, and
 * the row/column insert and delete that move cells, sizes and formula references.
 */
public class ElementCaseTest {

    /**
     * The fixture, zero based with column first: text in A1; in B2 a bold formula whose range
     * A1:A3 and absolute $B$1 the shift tests track, expanding down with left parent A2; a number
     * merged over C3:D4; a 500000 FU height on row index 1; repeat header rows 1 to 2; and float
     * f1 pointing at B2.
     */
    private static TemplateElementCaseBlockImplement sample() {
        TemplateElementCaseBlockImplement ec = new TemplateElementCaseBlockImplement(TemplateCellCaseCreator.getInstance());
        ec.addCellElement(new DefaultTemplateCellElement(0, 0, "Name"));
        DefaultTemplateCellElement f = new DefaultTemplateCellElement(1, 1, new Formula("=SUM(A1:A3)+$B$1"));
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        expand.setLeftParentDefault(false);
        expand.setLeftParentColumnRow(ColumnRow.valueOf("A2"));
        f.setCellExpandAttr(expand);
        f.setStyle(Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 14)));
        ec.addCellElement(f);
        ec.addCellElement(new DefaultTemplateCellElement(2, 2, 2, 2, Integer.valueOf(5)));
        ec.setRowHeight(1, FU.getInstance(500000));
        ec.getReportPageAttr().setRepeatHeaderRowFrom(1);
        ec.getReportPageAttr().setRepeatHeaderRowTo(2);
        FloatElement fe = new FloatElement(new Formula("=B2"));
        fe.setName("f1");
        ec.addFloatElement(fe);
        return ec;
    }

    @Test
    public void workBookWithASheetSavesAndLoadsBackEqual() throws Exception {
        WorkSheet sheet = new WorkSheet();
        TemplateElementCaseBlockImplement ec = sample();
        // Only cells come across from the sample, so the row height and the float element are
        // added to the sheet separately below.
        for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
            sheet.addCellElement((TemplateCellElement) it.next(), true);
        }
        sheet.setRowHeight(1, FU.getInstance(500000));
        sheet.addFloatElement(ec.getFloatElement("f1"));
        // a text in brackets that is no JSON array
        sheet.addCellElement(new DefaultTemplateCellElement(5, 0, "[Note: draft]"));
        WorkBook book = new WorkBook();
        book.addReport("sheet1", sheet);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.export(out);
        WorkBook read = new WorkBook();
        read.readStream(new ByteArrayInputStream(out.toByteArray()));

        assertEquals(book, read);
        WorkSheet readSheet = (WorkSheet) read.getTemplateReport(0);
        // Reading attaches the sheet to the book that read the stream, not to the one that wrote
        // it.
        assertSame(read, readSheet.getTemplateWorkBook());
        assertEquals(ColumnRow.valueOf("A2"), readSheet.getTemplateCellElement(1, 1).getCellExpandAttr().getLeftParentColumnRow());
        // a merged cell covers its whole area
        assertSame(readSheet.getCellElement(2, 2), readSheet.getCellElement(3, 3));
        assertEquals("[Note: draft]", readSheet.getCellElement(5, 0).getValue());

        // Inserting at row 0 moves B2 to B3 and shifts every row in its formula, the absolute one
        // too: A1:A3 becomes A2:A4 and $B$1 becomes $B$2.
        readSheet.insertRow(0);
        assertEquals("=SUM(A2:A4)+$B$2", ((Formula) readSheet.getCellValue(1, 2)).getContent());
    }

    /**
     * A book saved, read and saved again (with no page module started) gives the same file; a
     * cell's clone has its own data column.
     */
    @Test
    public void workBookSavedTwiceIsTheSame() throws Exception {
        WorkSheet sheet = new WorkSheet();
        DSColumn column = new DSColumn("ds", "City");
        column.setGrouper(new SummaryGrouper(SummaryGrouper.COUNT));
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, column);
        a1.setStyle(Style.getInstance(FRFont.getInstance("SimSun", Font.PLAIN, 12)));
        sheet.addCellElement(a1);
        sheet.setRowHeight(1, FU.getInstance(500000));
        sheet.getReportPageAttr().setRepeatHeaderRowFrom(0);
        sheet.getReportPageAttr().setRepeatHeaderRowTo(1);
        WorkBook book = new WorkBook();
        book.addReport("sheet1", sheet);

        // Matching text from the two saves shows that reading keeps everything export writes.
        String first = save(book);
        WorkBook read = new WorkBook();
        read.readStream(new ByteArrayInputStream(first.getBytes("UTF-8")));
        assertEquals(first, save(read));
        assertEquals(book, read);
        WorkSheet readSheet = (WorkSheet) read.getTemplateReport(0);
        assertEquals(1, readSheet.getReportPageAttr().getRepeatHeaderRowTo());
        assertEquals("SimSun", readSheet.getCellElement(0, 0).getStyle().getFRFont().getName());

        DefaultTemplateCellElement copy = (DefaultTemplateCellElement) a1.clone();
        ((DSColumn) copy.getValue()).setOrder(2);
        assertEquals(0, column.getOrder());
    }

    /** A data column grouped by conditions reads back, and copies, equal to itself. */
    @Test
    public void customGroupingReadsBackEqual() throws Exception {
        String xml = "<O t=\"XMLable\" class=\"" + DSColumn.class.getName() + "\" dsName=\"ds\" columnName=\"Amount\">"
                + "<RG class=\"" + CustomGrouper.class.getName() + "\" others=\"rest\"><ConditionGroup display=\"big\">"
                + "<Condition class=\"com.fr.data.condition.ObjectCondition\"><Compare op=\"3\" t=\"N\" v=\"5\"/></Condition>"
                + "</ConditionGroup></RG></O>";
        // A data column over ds.Amount with a condition grouper: one group is shown as big, and
        // everything else is gathered as rest.
        DSColumn column = (DSColumn) GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(xml));
        assertEquals(column, column.clone());
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        GeneralXMLTools.writeXMLable(writer, column, "O");
        // Flushed so all the written text is in the StringWriter before toString reads it.
        writer.flush();
        assertEquals(column, GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(out.toString())));
    }

    /** The shipped template with embedded data and a chart over its own copy of them reads back equal. */
    @Test
    public void templateWithEmbeddedDataAndChartReadsBackEqual() throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/cities.cpt")) {
            book.readStream(in);
        }
        WorkBook read = new WorkBook();
        // Reading a saved copy, not the file again, checks export as well as the reader.
        read.readStream(new ByteArrayInputStream(save(book).getBytes("UTF-8")));
        assertEquals(book, read);
    }

    /** A copy of the shipped chart template equals it: its charts' fonts keep their names. */
    @Test
    public void templateWithChartsCopiesEqual() throws Exception {
        WorkBook book = new WorkBook();
        try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/plan.cpt")) {
            book.readStream(in);
        }
        assertEquals(book, book.clone());
    }

    /**
     * Exports to memory and decodes the bytes as UTF-8; callers encode the text again as UTF-8 to
     * read it back.
     */
    private static String save(WorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.export(out);
        return out.toString("UTF-8");
    }

    @Test
    public void insertRowMovesCellsSizesAndReferences() throws Exception {
        TemplateElementCaseBlockImplement ec = sample();
        // Row 0 is hidden from guest before the clone, so the clone carries that rule; sales is
        // added on the clone only.
        ec.addRowPrivilegeControl(0, "guest");
        TemplateElementCaseBlockImplement copy = (TemplateElementCaseBlockImplement) ec.clone();
        // a row hidden from a role on the clone stays visible to it in the source
        copy.addRowPrivilegeControl(0, "sales");
        assertFalse(ec.getRowPrivilegeControl(0).checkInvisible(new String[]{"sales"}));
        assertTrue(copy.getRowPrivilegeControl(0).checkInvisible(new String[]{"guest"}));
        // Insert at row index 1, under A1: B2 becomes B3; SUM(A1:A3) grows to A1:A4 since the
        // range spans the insert; $B$1 stays, being above it; parent A2 becomes A3; the height
        // moves from index 1 to 2, repeat-from from 1 to 2, and the float's =B2 to =B3.
        ec.insertRow(1);

        TemplateCellElement f = ec.getTemplateCellElement(1, 2);
        assertEquals("=SUM(A1:A4)+$B$1", ((Formula) f.getValue()).getContent());
        assertEquals(ColumnRow.valueOf("A3"), f.getCellExpandAttr().getLeftParentColumnRow());
        // The new row is empty where B2 stood.
        assertNull(ec.getCellElement(1, 1));
        assertEquals(500000L, ec.getRowHeight(2).toFU());
        assertEquals(2, ec.getReportPageAttr().getRepeatHeaderRowFrom());
        assertEquals("=B3", ((Formula) ec.getFloatElement("f1").getValue()).getContent());
        // the clone taken before is untouched
        assertEquals("=SUM(A1:A3)+$B$1", ((Formula) copy.getCellValue(1, 1)).getContent());
        // The clone holds its own cell objects, not the source's.
        assertNotSame(copy.getCellElement(0, 0), ec.getCellElement(0, 0));

        // Removing the inserted row undoes each shift, putting the formula and the height back at
        // index 1.
        ec.removeRow(1);
        assertEquals("=SUM(A1:A3)+$B$1", ((Formula) ec.getCellValue(1, 1)).getContent());
        assertEquals(500000L, ec.getRowHeight(1).toFU());
    }

    @Test
    public void removingAColumnShrinksAMergedCell() {
        TemplateElementCaseBlockImplement ec = sample();
        // Column index 3 is D, the right half of the merged cell, so its span drops from 2 to 1
        // while it stays at C3.
        ec.removeColumn(3);
        assertEquals(1, ec.getCellElement(2, 2).getColumnSpan());
        ec.removeColumn(0);
        // B2 moved to A2, and its reference to column B now reads column A
        assertEquals("=SUM(A1:A3)+$A$1", ((Formula) ec.getCellValue(0, 1)).getContent());
    }

    @Test
    public void formulaShiftLeavesTextsOtherSheetsAndFunctionsAlone() {
        // Insert at row index 1: A2 moves to A3 and C1, above it, stays; the quoted text, the
        // Sheet2 reference, the single-quoted B5 and LOG10 are left as written.
        InsertRowMOD mod = new InsertRowMOD(1, null);
        assertEquals("=LOG10(A3)+\"A2\"+Sheet2!A2+'B5'&C1",
                mod.mod_fm_statement("=LOG10(A2)+\"A2\"+Sheet2!A2+'B5'&C1"));
        // Removing column A moves each later reference one column left: B1 to A1, C2 to B2.
        RemoveColumnMOD del = new RemoveColumnMOD(0, null);
        assertEquals("=A1+B2", del.mod_fm_statement("=B1+C2"));
    }

    @Test
    public void highlightsReadBackFollowInsertsAndApply() throws Exception {
        DefaultHighlight h = new DefaultHighlight();
        // $$$ is the cell's own value in the check; A2 is the reference an insert must shift.
        h.setCondition(new FormulaCondition("$$$ > A2"));
        h.addHighlightAction(new ValueHighlightAction("big"));
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(0, 0, Integer.valueOf(20));
        ce.setHighlightGroup(new HighlightGroup(new DefaultHighlight[]{h}));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        ce.writeXML(writer);
        writer.flush();
        // The written cell is read into a fresh empty one, which must equal the original,
        // highlight and all.
        DefaultTemplateCellElement read = XMLableReader.createXMLableReader(out.toString())
                .readXMLObject(new DefaultTemplateCellElement());
        assertEquals(ce, read);

        TemplateElementCaseBlockImplement ec = new TemplateElementCaseBlockImplement(TemplateCellCaseCreator.getInstance());
        ec.addCellElement(read);
        // The cell stays at A1, above the insert, yet its condition's A2 becomes A3.
        ec.insertRow(1);
        DefaultHighlight moved = (DefaultHighlight) read.getHighlightGroup().getHighlight(0);
        assertEquals("$$$ > A3", ((FormulaCondition) moved.getCondition()).getFormula());

        // With value 20 the check against 25 fails and leaves the value, while against 15 it holds
        // and the action sets the value to big.
        Calculator c = Calculator.createCalculator();
        moved.setCondition(new FormulaCondition("$$$ > 25"));
        read.getHighlightGroup().execute(read, c);
        assertEquals(Integer.valueOf(20), read.getValue());
        moved.setCondition(new FormulaCondition("$$$ > 15"));
        read.getHighlightGroup().execute(read, c);
        assertEquals("big", read.getValue());
    }
}
