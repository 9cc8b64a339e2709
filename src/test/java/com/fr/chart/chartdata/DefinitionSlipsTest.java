/*
 * Checks how report data definitions turn calculated cell values into chart data, and that their
 * saved XML loads back. Grid is a name space that holds cell values by reference and answers a
 * range with the values down its first column. A single value is returned alone, and more than one
 * as an FArray. Each data test registers NormalChartData under the "NormalData" mark before
 * calling createChartData, which builds the data through that registration. The XML checks use the
 * write and read helpers of ReportDefinitionXMLTest.
 */
package com.fr.chart.chartdata;

import com.fr.base.present.Present;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.calculate.cell.PEProvider;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fr.chart.chartdata.ReportDefinitionXMLTest.read;
import static com.fr.chart.chartdata.ReportDefinitionXMLTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The slips mended in the report data definitions.
 */
public class DefinitionSlipsTest {

    /** Cell values by reference, answering ranges as arrays, as the report name spaces do. */
    private static class Grid extends AbstractNameSpace {
        /**
         * Cell values keyed by reference. A cell never put reads back as null.
         */
        final Map<ColumnRow, Object> cells = new HashMap<ColumnRow, Object>();

        /**
         * Returns this so a grid can be filled in one chained expression.
         */
        Grid put(String cell, Object value) {
            cells.put(ColumnRow.valueOf(cell), value);
            return this;
        }

        /**
         * Only column-row ranges get an answer. Any other name gets null.
         */
        public Object getVariable(Object name, CalculatorProvider c) {
            if (!(name instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRowRange r = (ColumnRowRange) name;
            ColumnRow f = r.getFrom().getTargetColumnRow();
            // A range with no end is the single cell at its start.
            ColumnRow t = r.getTo() == null ? f : r.getTo().getTargetColumnRow();
            List<Object> values = new ArrayList<Object>();
            // Only the start cell's column is read, from its row down to the end's row. D1:D2
            // yields the values of D1 and D2.
            for (int row = f.row; row <= t.row; row++) {
                values.add(cells.get(ColumnRow.valueOf(f.column, row)));
            }
            // One cell gives its bare value, and more than one gives an FArray. So "=D1:D2" gives
            // ["a", "b"].
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }
    }

    @Test
    public void eachSeriesTakesItsOwnRowOfValues() {
        // createChartData builds its result through the class registered under this mark.
        StableFactory.registerMarkedClass("NormalData", NormalChartData.class);
        Calculator c = Calculator.createCalculator();
        // Categories a and b are in D. Series s1 takes A1:A2. Series names come from B1:B2 (s2,
        // s3) and their values from C1:C2 (20, 30).
        c.pushNameSpace(new Grid().put("D1", "a").put("D2", "b").put("A1", 1).put("A2", 2)
                .put("B1", "s2").put("B2", "s3").put("C1", 20).put("C2", 30));
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName("=D1:D2");
        def.add(new SeriesDefinition("s1", "=A1:A2"));
        def.add(new SeriesDefinition("=B1:B2", "=C1:C2"));

        NormalChartData data = (NormalChartData) def.createChartData(c);
        // Index 0 is s1, so the names from B1:B2 start at index 1.
        assertEquals("s2", data.getSeriesPresentLabel(1));
        assertEquals(20, data.getValueAt(1, 0).intValue());
        // s2 holds only C1's value, in category a, and has nothing in category b.
        assertNull(data.getValueAt(1, 1));
        assertEquals("s3", data.getSeriesPresentLabel(2));
        // s3 takes C2's value in category b, the row its name came from.
        assertEquals(30, data.getValueAt(2, 1).intValue());

        // without the chart module's data class there is no data, and no NullPointerException
        StableFactory.registerMarkedClass("NormalData", null);
        // With the mark registered as null, no data is built and null is returned.
        assertNull(def.createChartData(c));
    }

    @Test
    public void moreValuesThanNamesAreSpreadOverSeriesAndCategories() {
        StableFactory.registerMarkedClass("NormalData", NormalChartData.class);
        Calculator c = Calculator.createCalculator();
        // Two names (B1:B2), two categories (D1:D2) and four values (E1:E4), so there are 2 x 2
        // values to place.
        c.pushNameSpace(new Grid().put("D1", "a").put("D2", "b").put("B1", "s2").put("B2", "s3")
                .put("E1", 1).put("E2", 2).put("E3", 3).put("E4", 4));
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName("=D1:D2");
        def.add(new SeriesDefinition("=B1:B2", "=E1:E4"));

        NormalChartData data = (NormalChartData) def.createChartData(c);
        assertEquals("s3", data.getSeriesPresentLabel(1));
        assertEquals("b", data.getCategoryPresentLabel(1));
        // Values are laid out series by series: s2 takes 1 and 2, s3 takes 3 and 4. So s3 in
        // category b is E4, which is 4.
        assertEquals(4, data.getValueAt(1, 1).intValue());
    }

    @Test
    public void valuesNotAMultipleOfTheLabelsStillMakeData() {
        StableFactory.registerMarkedClass("NormalData", NormalChartData.class);
        Calculator c = Calculator.createCalculator();
        // Three values over two categories, which does not divide evenly.
        c.pushNameSpace(new Grid().put("D1", "a").put("D2", "b").put("E1", 1).put("E2", 2).put("E3", 3));
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName("=D1:D2");
        def.add(new SeriesDefinition("s1", "=E1:E3"));

        NormalChartData data = (NormalChartData) def.createChartData(c);
        // E2's value 2 lands in category b of the one series.
        assertEquals(2, data.getValueAt(0, 1).intValue());
    }

    @Test
    public void extendedCellsOfMixedResultsAreKeyedByTheirValue() {
        // An extended cell whose value is "v", on row 3, with no parent cells.
        BoxCEProvider box = new BoxCEProvider() {
            public Object getValue() { return "v"; }
            public int getColumn() { return 0; }
            public int getRow() { return 0; }
            public int getColumnSpan() { return 1; }
            public int getRowSpan() { return 1; }
            public BEProvider getBeFrom() { return null; }
            public boolean isExtend() { return true; }
            public int[] getRows() { return new int[]{3}; }
            public Present getPresent() { return null; }
            public void mark_result_index(int rindex) { }
            public int get_result_index() { return 0; }
            public PEProvider getLeftPE() { return null; }
            public PEProvider getUpPE() { return null; }
        };
        ArrayList list = new ArrayList();
        // The FArray mixes an array of box cells with a plain string. Both end up in the list, and
        // the box cell's value becomes a map key.
        Map map = new BubbleReportDefinition().dealFArrayInList(list,
                new FArray(new Object[]{new BoxCEProvider[]{box}, "x"}), Calculator.createCalculator());
        assertEquals(2, list.size());
        assertTrue(map.containsKey("v"));
    }

    @Test
    public void savedDefinitionsKeepTheirStateAndLoad() throws Exception {
        // a stock definition never given a label saves the default names
        String stock = write(new StockReportDefinition());
        // A new stock definition writes StockLabel.HIGHT as its high label even though
        // setStockLabel was never called.
        assertTrue(stock, stock.contains("highLabel=\"" + StockLabel.HIGHT + "\""));

        // a Gantt definition keeps its category, and its own definitions count in equality
        GanttReportDefinition gantt = new GanttReportDefinition();
        gantt.setCategoryName("=A1:A3");
        gantt.setStep("=E1:E3");
        GanttReportDefinition ganttBack = read(write(gantt), new GanttReportDefinition());
        assertEquals("=A1:A3", ganttBack.getCategoryName());
        // Equal after the round trip, category included.
        assertEquals(gantt, ganttBack);
        ganttBack.setStep("=F1:F3");
        // Equality compares the step too, so changing only the step makes the two differ.
        assertFalse(gantt.equals(ganttBack));

        // a layered map whose category comes before its layers loads
        MapMoreLayerReportDefinition map = new MapMoreLayerReportDefinition();
        map.setCategoryName("=A1");
        MapSingleLayerReportDefinition layer = new MapSingleLayerReportDefinition();
        layer.setCategoryName("=B1:B3");
        layer.addTitleValue(new SeriesDefinition("sales", "=C1:C3"));
        map.addNameValue(layer);
        // The category is set before the layer is added, and this order must load back to an equal
        // definition.
        assertEquals(map, read(write(map), new MapMoreLayerReportDefinition()));

        // series of the old form load as series definitions and save in the new form
        NormalReportDataDefinition old = read("<NormalReportDataDefinition><SeriesList>"
                + "<SeriesEntry name=\"North\" value=\"B2:B5\"/></SeriesList></NormalReportDataDefinition>",
                new NormalReportDataDefinition());
        // The loaded entry becomes a SeriesDefinition whose value has "=" in front.
        assertEquals(new SeriesDefinition("North", "=B2:B5"), old.get(0));
        // Writing the loaded definition and reading it again gives an equal definition.
        assertEquals(old, read(write(old), new NormalReportDataDefinition()));
    }
}
