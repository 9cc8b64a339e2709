package com.fr.report.core.cal.layer;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sheet with layer attributes over a database data set: the paged actor calculates it in layers,
 * and its pages are read while the layer thread fills them.
 */
public class LayerReportTest {

    private static final String URL = "jdbc:h2:mem:layer;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void prepare() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
        Connection c = DriverManager.getConnection(URL, "sa", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
        for (int i = 1; i <= 120; i++) {
            st.execute("INSERT INTO T VALUES (" + i + ", 'N" + i + "')");
        }
        st.close();
    }

    @Test
    public void rowsAreStreamedIntoPages() throws Exception {
        WorkBook book = new WorkBook();
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "SELECT NAME FROM T ORDER BY ID"));
        WorkSheet ws = new WorkSheet();
        book.addReport("layer", ws);
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        a1.setCellExpandAttr(attr);
        ws.addCellElement(a1);
        ws.setLayerReportAttr(new LayerReportAttr());

        ResultReport result = ws.execute(new HashMap(), new PageActor());
        assertTrue(result instanceof LayerReport);

        PageSetProvider pages = result.generateReportPageSet(null);
        ClippedECPage first = (ClippedECPage) pages.getPage(0).getPages()[0];
        assertEquals("N1", first.getPageCells().get(0).getCell().getValue());
        ReportPage second = (ReportPage) pages.getPage(1);
        assertEquals(2, second.getCurrentPageNumber());
        pages.release();
        assertEquals(120, ((LayerReport) result).getRowCount());
    }
}
