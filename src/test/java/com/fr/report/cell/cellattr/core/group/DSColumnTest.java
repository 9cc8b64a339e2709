/*
 * Tests DSColumn's single pass over a data model, dealwith_condition_group_sort_select_result. It
 * filters rows by a condition, groups them with the grouper, orders and cuts the groups, and turns
 * each value with the result formula. A second test checks that the settings survive an XML round
 * trip. The sales model has five rows, indexed 0 to 4: Rome 5, Oslo 7, Rome 1, Lima 9, Oslo 2.
 * Each call passes a column index (0 for City, 1 for Amount) and the row indexes to consider. The
 * same DSColumn is changed step by step, so each setting stays in force for later calls until it
 * is replaced.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DSColumnTest {

    private static DataModel sales() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        // Built as TableData XML, the form EmbeddedTableData reads. The t attribute gives each
        // value's Java type, so Amount holds Integers and can be compared with Integer.valueOf(1).
        StringBuilder xml = new StringBuilder("<TableData><ColumnNames><C name=\"City\"/><C name=\"Amount\"/></ColumnNames>");
        String[][] rows = {{"Rome", "5"}, {"Oslo", "7"}, {"Rome", "1"}, {"Lima", "9"}, {"Oslo", "2"}};
        for (String[] r : rows) {
            xml.append("<Row><V t=\"java.lang.String\">").append(r[0]).append("</V><V t=\"java.lang.Integer\">")
                    .append(r[1]).append("</V></Row>");
        }
        XMLableReader.createXMLableReader(xml.append("</TableData>").toString()).readXMLObject(data);
        return data.createDataModel(null);
    }

    private static Object[] values(Group[] gs) {
        Object[] v = new Object[gs.length];
        for (int i = 0; i < gs.length; i++) {
            // Each group's value, in the order the groups are returned.
            v[i] = gs[i].getValue();
        }
        return v;
    }

    @Test
    public void groupsFiltersSortsSelectsAndTurnsTheResult() throws Exception {
        DataModel model = sales();
        Calculator c = Calculator.createCalculator();
        int[] all = {0, 1, 2, 3, 4};

        // plain grouping keeps first-row order and gathers the rows of each value
        DSColumn city = new DSColumn("ds", "City");
        // Rome's rows 0 and 2 form the first group, then Oslo with rows 1 and 4, then Lima with
        // row 3.
        Group[] gs = city.dealwith_condition_group_sort_select_result(model, 0, all, c);
        assertArrayEquals(new Object[]{"Rome", "Oslo", "Lima"}, values(gs));
        assertArrayEquals(new int[]{0, 2}, gs[0].getArray());

        // list mode: one group per row; continuum: runs of equal neighbours
        city.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        // List mode gives one group for each of the five rows, so Rome and Oslo each appear twice.
        assertEquals(5, city.dealwith_condition_group_sort_select_result(model, 0, all, c).length);
        city.setGrouper(new FunctionGrouper(FunctionGrouper.CONTINUUM_MODE));
        // Rows 0 to 2 read Rome, Oslo, Rome; no neighbours are equal, so there are three runs.
        assertEquals(3, city.dealwith_condition_group_sort_select_result(model, 0, new int[]{0, 1, 2}, c).length);

        // filter Amount > 1 AND City <> 'Lima', descending by the total amount of the group, top 1
        city.setGrouper(new FunctionGrouper());
        ListCondition lc = new ListCondition();
        lc.addJoinCondition(new JoinCondition(JoinCondition.AND, new CommonCondition("Amount", new Compare(Compare.GREATER, Integer.valueOf(1)))));
        lc.addJoinCondition(new JoinCondition(JoinCondition.AND, new CommonCondition("City", new Compare(Compare.NOT_EQUAL, "Lima"))));
        city.setCondition(lc);
        // Rows kept are 0 (Rome 5), 1 (Oslo 7) and 4 (Oslo 2). Row 2 fails Amount > 1 and row 3 is
        // Lima, so Rome keeps only row 0.
        gs = city.dealwith_condition_group_sort_select_result(model, 0, all, c);
        assertArrayEquals(new Object[]{"Rome", "Oslo"}, values(gs));
        assertArrayEquals(new int[]{0}, gs[0].getArray());

        city.setOrder(DSColumn.ORDER_DESC);
        city.setSortFormula("len($$$)");
        city.setResult("$$$ + \"!\"");
        city.setSelectCount(1);
        // len gives 4 for both Rome and Oslo, so the descending sort leaves Rome first. The select
        // count of 1 keeps only Rome, and the result formula appends "!".
        gs = city.dealwith_condition_group_sort_select_result(model, 0, all, c);
        assertEquals(Arrays.asList("Rome!"), Arrays.asList(values(gs)));

        // an OR binds looser than an AND: Amount = 9 OR City = 'Oslo' AND Amount = 2
        ListCondition or = new ListCondition();
        or.addJoinCondition(new JoinCondition(JoinCondition.AND, new CommonCondition("Amount", new Compare(Compare.EQUALS, Integer.valueOf(9)))));
        // Rows 3 (Amount 9) and 4 (Oslo with 2) match; row 1, Oslo with 7, fails the AND that
        // follows this OR.
        or.addJoinCondition(new JoinCondition(JoinCondition.OR, new CommonCondition("City", new Compare(Compare.EQUALS, "Oslo"))));
        or.addJoinCondition(new JoinCondition(JoinCondition.AND, new CommonCondition("Amount", new Compare(Compare.EQUALS, Integer.valueOf(2)))));
        DSColumn amount = new DSColumn("ds", "Amount");
        amount.setGrouper(new FunctionGrouper(FunctionGrouper.LIST_MODE));
        amount.setCondition(or);
        // List mode keeps one group per matching row, in row order, so 9 comes before 2.
        assertArrayEquals(new Object[]{Integer.valueOf(9), Integer.valueOf(2)},
                values(amount.dealwith_condition_group_sort_select_result(model, 1, all, c)));

        // the summary grouper makes one group of all rows
        amount.setCondition(null);
        // The condition is removed first so that all five rows are summed: 5 + 7 + 1 + 9 + 2 = 24.
        amount.setGrouper(new SummaryGrouper(SummaryGrouper.SUM));
        assertEquals(24, ((Number) amount.dealwith_condition_group_sort_select_result(model, 1, all, c)[0].getValue()).intValue());
    }

    @Test
    public void writesAndReadsBackItsSettings() throws Exception {
        DSColumn d = new DSColumn("ds", "City");
        ListCondition lc = new ListCondition();
        lc.addJoinCondition(new JoinCondition(JoinCondition.OR, new CommonCondition("Amount", new Compare(Compare.LESS, Integer.valueOf(3)))));
        d.setCondition(lc);
        d.setOrder(DSColumn.ORDER_ASC);
        d.setSelectCount(2);
        FunctionGrouper g = new FunctionGrouper(FunctionGrouper.CONTINUUM_MODE);
        d.setGrouper(g);

        StringWriter out = new StringWriter();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        // Written under the tag name O and read back by GeneralXMLTools, which yields a new object
        // to compare.
        GeneralXMLTools.writeXMLable(w, d, "O");
        // Flushed before the StringWriter is read so that the whole element is in the string.
        w.flush();
        Object back = GeneralXMLTools.readXMLable(XMLableReader.createXMLableReader(out.toString()));
        assertEquals(d, back);
    }
}
