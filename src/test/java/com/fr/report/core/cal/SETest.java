/*
 * Builds worksheets over a five-row embedded sales table and runs each through SE with an empty
 * parameter map. It then reads the resulting ResultECReport cell by cell to check what the
 * expanded result holds. The checks cover expanded cities, grouped sums, formulas on their own
 * row, index formulas, dictionary display, hyperlink parameters, filters and highlights. Every
 * test starts from salesSheet() and places template cells with cell(), so all expected numbers
 * come from the same five rows. The class-level setup must run before any test.
 */
package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.present.DictPresent;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.ParameterProvider;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.FormulaDictionary;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.ValueHighlightAction;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.WriteActor;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SETest {

    /**
     * Runs once before any test. It installs the value converter and the ReportPageAttr XML
     * description that the calculations in every test depend on.
     */
    @BeforeClass
    public static void startAsTheModulesDo() {
        // what EngineModule and PageModule register when the server starts
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
    }

    /**
     * Builds the "ds" table from XML. Worked totals used by the tests: Rome 5+1=6, Oslo 7+2=9 and
     * Lima 9, which makes 24 in all. In first-appearance order the cities are Rome, Oslo, Lima,
     * and the years are 2020 and 2021.
     */
    private static WorkSheet salesSheet() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        StringBuilder xml = new StringBuilder("<TableData><ColumnNames><C name=\"City\"/><C name=\"Amount\"/><C name=\"Year\"/></ColumnNames>");
        String[][] rows = {{"Rome", "5", "2020"}, {"Oslo", "7", "2020"}, {"Rome", "1", "2021"}, {"Lima", "9", "2021"}, {"Oslo", "2", "2021"}};
        for (String[] r : rows) {
            // The t attribute gives the Java type each value is read as, so Amount and Year arrive
            // as Integers that can be summed and compared with numbers.
            xml.append("<Row><V t=\"java.lang.String\">").append(r[0]).append("</V><V t=\"java.lang.Integer\">")
                    .append(r[1]).append("</V><V t=\"java.lang.Integer\">").append(r[2]).append("</V></Row>");
        }
        // The closing tag is appended before the text is parsed, and readXMLObject fills data in
        // place.
        XMLableReader.createXMLableReader(xml.append("</TableData>").toString()).readXMLObject(data);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        // The sheet is added to the book that holds "ds" so its DSColumns can find the table. The
        // book itself is reached only through this sheet.
        book.addReport("sales", ws);
        return ws;
    }

    /**
     * Places a value at a zero-based column and row, so cell(1, 0) is B1 and cell(0, 1) is A2. Its
     * expand attribute carries only the given direction.
     */
    private static DefaultTemplateCellElement cell(int column, int row, Object value, byte direction) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(column, row, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(direction);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    /** A hyperlink whose parameter city is the given formula. */
    private static NameJavaScriptGroup cityLink(String formula) {
        // The parameter value stays a Formula. After execution, each expanded cell's copy of the
        // link holds that formula's result for its own box.
        JavaScriptImpl js = new JavaScriptImpl("alert(city)");
        js.setParameters(new ParameterProvider[]{new Parameter("city", new Formula(formula))});
        NameJavaScriptGroup links = new NameJavaScriptGroup();
        links.addNameHyperlink(new NameJavaScript("show", js));
        return links;
    }

    /**
     * Worked result: A1 gives Rome, Oslo, Lima on rows 0 to 2. B1 gives 6, 9, 9, C1 gives 12, 18,
     * 18, D1 repeats B1's sums, and A2 moves down to row 3 holding 24.
     */
    @Test
    public void expandsADataColumnWithChildrenFormulasDataSetFunctionsAndLinks() throws Exception {
        WorkSheet ws = salesSheet();
        // A1: the cities, one row each; B1: the sum of the amounts of each city (left parent A1
        // by default); C1: a formula on B1 of its own row; A2: the sum of all B1 boxes
        DefaultTemplateCellElement a1 = cell(0, 0, new DSColumn("ds", "City"), CellExpandAttr.TOP_TO_BOTTOM);
        // a hyperlink on A1 whose parameter is the city of each box
        a1.setNameHyperlinkGroup(cityLink("=$$$"));
        ws.addCellElement(a1);
        DSColumn amount = new DSColumn("ds", "Amount");
        amount.setGrouper(new SummaryGrouper(SummaryGrouper.SUM));
        ws.addCellElement(cell(1, 0, amount, CellExpandAttr.NONE));
        ws.addCellElement(cell(2, 0, new Formula("=B1*2"), CellExpandAttr.NONE));
        ws.addCellElement(cell(0, 1, new Formula("=SUM(B1)"), CellExpandAttr.NONE));
        // D1: a data set function, over the rows of its left parent's box
        ws.addCellElement(cell(3, 0, new Formula("=SUM(ds.select(Amount))"), CellExpandAttr.NONE));

        // Cells of the result are read by zero-based column and row, so the rows pushed down by
        // the expansion appear at their new indexes.
        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        String[] cities = {"Rome", "Oslo", "Lima"};
        int[] sums = {6, 9, 9};
        for (int r = 0; r < 3; r++) {
            assertEquals(cities[r], result.getCellElement(0, r).getValue());
            JavaScript link = result.getCellElement(0, r).getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript();
            // "=$$$" is the current box's own value, so the link on row r carries that row's city.
            assertEquals(cities[r], ((Formula) link.getParameters()[0].getValue()).getResult());
            assertEquals(sums[r], ((Number) result.getCellElement(1, r).getValue()).intValue());
            // C1 is computed per row from the B1 beside it, for example Rome 6 * 2 = 12.
            assertEquals(sums[r] * 2, ((Number) result.getCellElement(2, r).getValue()).intValue());
            // The select runs only over the rows of D1's left parent box, so for Rome it sums 5
            // and 1 rather than the whole column.
            assertEquals(sums[r], ((Number) result.getCellElement(3, r).getValue()).intValue());
        }
        // A2 is pushed below the three A1 boxes to row 3. SUM(B1) there covers every B1 box: 6 + 9
        // + 9 = 24.
        assertEquals(24, ((Number) result.getCellElement(0, 3).getValue()).intValue());
    }

    /**
     * A formula giving the index of its left parent's box (&A1) is worked out while the cells
     * still expand.
     */
    @Test
    public void indexOfTheParentBoxIsCountedWhileExpanding() throws Exception {
        WorkSheet ws = salesSheet();
        ws.addCellElement(cell(0, 0, new DSColumn("ds", "City"), CellExpandAttr.TOP_TO_BOTTOM));
        ws.addCellElement(cell(1, 0, new Formula("=&A1"), CellExpandAttr.NONE));

        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        for (int r = 0; r < 3; r++) {
            // The index is 1-based while the result rows are 0-based: Rome on row 0 gets 1 and
            // Lima on row 2 gets 3.
            assertEquals(r + 1, ((Number) result.getCellElement(1, r).getValue()).intValue());
        }
    }

    /**
     * A formula dictionary's formula naming A1 shows, in each expanded B1 of the fill-in result,
     * the A1 of its own row, and is bound to that A1.
     */
    @Test
    public void dictionaryFormulaNamingACellIsBoundToTheExpandedCell() throws Exception {
        WorkSheet ws = salesSheet();
        ws.addCellElement(cell(0, 0, new DSColumn("ds", "City"), CellExpandAttr.TOP_TO_BOTTOM));
        DSColumn amount = new DSColumn("ds", "Amount");
        amount.setGrouper(new SummaryGrouper(SummaryGrouper.SUM));
        DefaultTemplateCellElement b1 = cell(1, 0, amount, CellExpandAttr.NONE);
        // The dictionary formula joins the city text with the box's own sum, for example "Rome" +
        // 6 shows "Rome6".
        b1.setPresent(new DictPresent(new FormulaDictionary(null, "=A1 + $$$")));
        ws.addCellElement(b1);

        // A WriteActor is used here, so the result cells are WriteCellElements that carry a show
        // value beside the stored sum.
        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new WriteActor());

        String[] shown = {"Rome6", "Oslo9", "Lima9"};
        for (int r = 0; r < 3; r++) {
            WriteCellElement box = (WriteCellElement) result.getCellElement(1, r);
            assertEquals(shown[r], box.getShowValue());
            // The first dependence names the A1 on the same row, A1 to A3 for rows 0 to 2. This
            // shows the formula was rebound to each expanded box.
            assertEquals("A" + (r + 1), box.getPresent().dependence(null)[0]);
        }
    }

    /** A hyperlink's parameter naming A1 carries, in each expanded B1, the A1 of its own row. */
    @Test
    public void hyperlinkParameterNamingACellTakesItsOwnRow() throws Exception {
        WorkSheet ws = salesSheet();
        ws.addCellElement(cell(0, 0, new DSColumn("ds", "City"), CellExpandAttr.TOP_TO_BOTTOM));
        DefaultTemplateCellElement b1 = cell(1, 0, new DSColumn("ds", "Amount"), CellExpandAttr.NONE);
        b1.setNameHyperlinkGroup(cityLink("=A1"));
        ws.addCellElement(b1);

        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        String[] cities = {"Rome", "Oslo", "Lima"};
        for (int r = 0; r < 3; r++) {
            JavaScript link = result.getCellElement(1, r).getNameHyperlinkGroup().getNameHyperlink(0).getJavaScript();
            // Each B1 box's link gets the A1 city of its own row rather than the first city.
            assertEquals(cities[r], ((Formula) link.getParameters()[0].getValue()).getResult());
        }
    }

    @Test
    public void crossTableTakesRowsOfBothParentsFiltersAndHighlights() throws Exception {
        WorkSheet ws = salesSheet();
        // A2: cities down, filtered to amounts above 1; B1: years across; B2: the sum of the
        // amounts of its city (left parent A2) and year (up parent B1)
        DSColumn city = new DSColumn("ds", "City");
        // Only rows with an Amount above 1 are kept, which drops the single row Rome 1 2021. Rome
        // is therefore left with no 2021 value.
        city.setCondition(new CommonCondition("Amount", new Compare(Compare.GREATER, Integer.valueOf(1))));
        DefaultTemplateCellElement a2 = cell(0, 1, city, CellExpandAttr.TOP_TO_BOTTOM);
        // a highlight on A2: the city Lima is shown in capitals
        DefaultHighlight capitals = new DefaultHighlight();
        // The condition compares the cell's own value. The action then replaces what the Lima box
        // holds with "LIMA".
        capitals.setCondition(new ObjectCondition(new Compare(Compare.EQUALS, "Lima")));
        capitals.addHighlightAction(new ValueHighlightAction("LIMA"));
        a2.setHighlightGroup(new HighlightGroup(new Highlight[]{capitals}));
        ws.addCellElement(a2);
        ws.addCellElement(cell(1, 0, new DSColumn("ds", "Year"), CellExpandAttr.LEFT_TO_RIGHT));
        DSColumn amount = new DSColumn("ds", "Amount");
        amount.setGrouper(new SummaryGrouper(SummaryGrouper.SUM));
        ws.addCellElement(cell(1, 1, amount, CellExpandAttr.NONE));

        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        // Expanding left to right puts 2020 at B1 (column 1) and 2021 at C1 (column 2) of row 0.
        assertEquals(2020, ((Number) result.getCellElement(1, 0).getValue()).intValue());
        assertEquals(2021, ((Number) result.getCellElement(2, 0).getValue()).intValue());
        // the filter keeps Rome (5), Oslo (7, 2) and Lima (9); Rome's 1 is dropped
        Object[][] expected = {{"Rome", 5, null}, {"Oslo", 7, 2}, {"LIMA", null, 9}};
        for (int r = 0; r < expected.length; r++) {
            // The city boxes start at row 1 because the template cell is A2, hence r + 1.
            assertEquals(expected[r][0], result.getCellElement(0, r + 1).getValue());
            for (int c = 1; c <= 2; c++) {
                Object v = result.getCellElement(c, r + 1).getValue();
                Object want = expected[r][c];
                if (want == null) {
                    // A city and year with no rows, such as Rome 2021 or Lima 2020, may come back
                    // as null or Primitive.NULL, and both are accepted.
                    assertTrue(v == null || v == Primitive.NULL);
                } else {
                    // Values are compared as ints because the sum's Number subtype is not fixed by
                    // the test.
                    assertEquals(((Integer) want).intValue(), ((Number) v).intValue());
                }
            }
        }
    }
}
