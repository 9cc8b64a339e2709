package com.fr.report.core.cal;

import com.fr.base.Formula;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class SETest {

    private static WorkSheet salesSheet() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        StringBuilder xml = new StringBuilder("<TableData><ColumnNames><C name=\"City\"/><C name=\"Amount\"/></ColumnNames>");
        String[][] rows = {{"Rome", "5"}, {"Oslo", "7"}, {"Rome", "1"}, {"Lima", "9"}, {"Oslo", "2"}};
        for (String[] r : rows) {
            xml.append("<Row><V t=\"java.lang.String\">").append(r[0]).append("</V><V t=\"java.lang.Integer\">")
                    .append(r[1]).append("</V></Row>");
        }
        XMLableReader.createXMLableReader(xml.append("</TableData>").toString()).readXMLObject(data);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        book.addReport("sales", ws);
        return ws;
    }

    private static DefaultTemplateCellElement cell(int column, int row, Object value, byte direction) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(column, row, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(direction);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    @Test
    public void expandsADataColumnWithItsChildrenAndSumsThem() throws Exception {
        WorkSheet ws = salesSheet();
        // A1: the cities, one row each; B1: the sum of the amounts of each city (left parent A1
        // by default); C1: a formula on B1 of its own row; A2: the sum of all B1 boxes
        ws.addCellElement(cell(0, 0, new DSColumn("ds", "City"), CellExpandAttr.TOP_TO_BOTTOM));
        DSColumn amount = new DSColumn("ds", "Amount");
        amount.setGrouper(new SummaryGrouper(SummaryGrouper.SUM));
        ws.addCellElement(cell(1, 0, amount, CellExpandAttr.NONE));
        ws.addCellElement(cell(2, 0, new Formula("=B1*2"), CellExpandAttr.NONE));
        ws.addCellElement(cell(0, 1, new Formula("=SUM(B1)"), CellExpandAttr.NONE));

        ResultECReport result = new SE(ws, new HashMap<String, Object>()).execute(new PageActor());

        String[] cities = {"Rome", "Oslo", "Lima"};
        int[] sums = {6, 9, 9};
        for (int r = 0; r < 3; r++) {
            assertEquals(cities[r], result.getCellElement(0, r).getValue());
            assertEquals(sums[r], ((Number) result.getCellElement(1, r).getValue()).intValue());
            assertEquals(sums[r] * 2, ((Number) result.getCellElement(2, r).getValue()).intValue());
        }
        assertEquals(24, ((Number) result.getCellElement(0, 3).getValue()).intValue());
    }
}
