/*
 * Tests chart data built from table data. Sales serves four rows from memory: month, region and
 * sales. OneValueCDDefinition takes the category, series and value columns and sums the values per
 * series and category, then the top-N settings cut the categories. Other tests read the same kind
 * of rows from a JSON file, and build a two-level category grid with MoreNameCDDefinition. The
 * values asserted are sums traced from ROWS. For example, N in Jan is 10 + 5 = 15.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.util.function.SumFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chart data from a table data: one series column and one value column summed per category,
 * then cut by the top-N settings.
 */
public class TableDataChartDataTest {

    /**
     * Holds the JSON file that one test writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A data set held in memory: month, region, sales. */
    private static class Sales implements TableData {
        static final String[] COLUMNS = {"month", "region", "sales"};
        /**
         * N has Jan 10 and 5 and Feb 7. S has only Jan 3, so S has nothing in Feb.
         */
        static final Object[][] ROWS = {{"Jan", "N", 10}, {"Jan", "N", 5}, {"Feb", "N", 7}, {"Jan", "S", 3}};
        /**
         * Set by the data model's release, so a test can check that the rows were released after
         * use.
         */
        boolean released;

        public DataModel createDataModel(Calculator calculator) {
            return new DataModel() {
                public int getColumnCount() {
                    return COLUMNS.length;
                }

                public String getColumnName(int c) {
                    return COLUMNS[c];
                }

                public boolean hasRow(int r) {
                    // Rows exist only below ROWS.length.
                    return r < ROWS.length;
                }

                public int getRowCount() {
                    return ROWS.length;
                }

                public Object getValueAt(int r, int c) throws TableDataException {
                    return ROWS[r][c];
                }

                public void release() {
                    released = true;
                }
            };
        }

        public ParameterProvider[] getParameters(Calculator calculator) {
            return new ParameterProvider[0];
        }

        /**
         * Nothing is saved or loaded, because the rows are fixed in code.
         */
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    private static double value(NormalChartData data, int series, int cate) {
        return data.getValueAt(series, cate).doubleValue();
    }

    @Test
    public void seriesAndCategoriesAreSummedFromTheRows() {
        Sales sales = new Sales();
        // Arguments: table data, then the category, series and value columns, then the function
        // that combines values.
        OneValueCDDefinition def = new OneValueCDDefinition(sales, "month", "region", "sales", new SumFunction());
        ChartData data = def.calcu4ChartData(Calculator.createCalculator());

        NormalChartData nd = (NormalChartData) data;
        assertEquals(2, nd.getCategoryLabelCount());
        assertEquals("Jan", nd.getCategoryPresentLabel(0));
        assertEquals("Feb", nd.getCategoryPresentLabel(1));
        assertEquals("N", nd.getSeriesPresentLabel(0));
        assertEquals("S", nd.getSeriesPresentLabel(1));
        assertEquals(15, value(nd, 0, 0), 0);
        assertEquals(7, value(nd, 0, 1), 0);
        assertEquals(3, value(nd, 1, 0), 0);
        // S has no Feb row, and the missing cell reads as 0.
        assertEquals(0, value(nd, 1, 1), 0);
        assertTrue("the rows are released", sales.released);
    }

    @Test
    public void topCategoriesKeepTheFirstAndSumTheOthers() {
        OneValueCDDefinition def = new OneValueCDDefinition(new Sales(), "month", "region", "sales", new SumFunction());
        // With the flag false, both categories remain, Jan first, and Feb's value for N stays 7.
        // With true (below), only one category is left.
        def.setTopCate(1, false);
        NormalChartData nd = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, nd.getCategoryLabelCount());
        assertEquals("Jan", nd.getCategoryPresentLabel(0));
        assertEquals(7, value(nd, 0, 1), 0);

        def.setTopCate(1, true);
        nd = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(1, nd.getCategoryLabelCount());
    }

    @Test
    public void withoutCategoryColumnEachSeriesIsOneValueNamedByTheValueColumn() {
        // "none" is not a column of Sales. The single category is then named "sales", and each
        // region totals all its rows: N is 10 + 5 + 7 = 22, S is 3.
        OneValueCDDefinition def = new OneValueCDDefinition(new Sales(), "none", "region", "sales", new SumFunction());
        NormalChartData nd = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals("sales", nd.getCategoryPresentLabel(0));
        assertEquals(22, value(nd, 0, 0), 0);
        assertEquals(3, value(nd, 1, 0), 0);
    }

    @Test
    public void rowsOfAJsonFileAreChartData() throws Exception {
        File json = tmp.newFile("sales.json");
        // Two Jan rows for N (4 and 6) and a third row with no region and a null sales. The third
        // row still makes Feb category 1, and the data has two series.
        Files.write(json.toPath(), ("{\"rows\": [{\"month\": \"Jan\", \"region\": \"N\", \"sales\": 4},"
                + " {\"month\": \"Jan\", \"region\": \"N\", \"sales\": 6}, {\"month\": \"Feb\", \"sales\": null}]}")
                .getBytes(StandardCharsets.UTF_8));
        OneValueCDDefinition def = new OneValueCDDefinition(new JSONTableData(json.getPath()), "month", "region", "sales", new SumFunction());
        NormalChartData nd = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals("Feb", nd.getCategoryPresentLabel(1));
        assertEquals(2, nd.getSeriesCount());
        assertEquals(10, value(nd, 0, 0), 0);
    }

    @Test
    public void secondCategoryLevelsFormAGrid() {
        MoreNameCDDefinition def = new MoreNameCDDefinition();
        def.setTableData(new Sales());
        def.setCategoryName("month");
        // Region becomes a second category level under month, giving 2 x 2 = 4 categories.
        def.addMoreCate("region");
        def.setChartSummaryColumn(new ChartSummaryColumn[]{new ChartSummaryColumn("sales", new SumFunction())});
        NormalChartData nd = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertEquals(4, nd.getCategoryLabelCount());
        assertEquals("N", nd.getSecondCates()[0]);
        // The only series is named after the summed column.
        assertEquals("sales", nd.getSeriesPresentLabel(0));
        // Categories run N-Jan, N-Feb, S-Jan, S-Feb: 10 + 5, 7, 3, and 0 for S in Feb, which has
        // no row.
        double[] expected = {15, 7, 3, 0};
        for (int c = 0; c < 4; c++) {
            assertEquals(expected[c], value(nd, 0, c), 0);
        }
    }
}
