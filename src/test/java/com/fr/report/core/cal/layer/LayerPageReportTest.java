package com.fr.report.core.cal.layer;

import com.fr.base.Formula;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PageCell;
import com.fr.page.PageSetProvider;
import com.fr.page.module.PageModule;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sheet with page-query layer attributes: each page asks the database for its own rows through
 * the page-query SQL, and the title row repeats on every later page.
 */
public class LayerPageReportTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so the
     * data set's own connections still find table T.
     */
    private static final String URL = "jdbc:h2:mem:layerpage;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void prepare() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        new PageModule().init();
        Statement st = DriverManager.getConnection(URL, "sa", "").createStatement();
        st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
        // Rows N1 to N25 in ID order; at 10 a page they fill three pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) {
            st.execute("INSERT INTO T VALUES (" + i + ", 'N" + i + "')");
        }
        st.close();
    }

    @Test
    public void eachPageQueriesItsOwnRows() throws Exception {
        // the page query marks its rows, to tell them from rows of the plain SQL; A1 title with the
        // page's number (repeated), A2 a note with a page break after it, A3 the names, A4 "End"
        WorkSheet ws = layerSheet("SELECT NAME || '*' AS NAME FROM T ORDER BY ID LIMIT ${fr_pagesize} OFFSET ${fr_pagestart}",
                "Note", 2);
        // $$page_number and $$totalPage_number are filled in per page, so the repeated title reads
        // 1/4 on the first page and 4/4 on the last.
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=\"Name \" + $$page_number + \"/\" + $$totalPage_number")));
        ws.addCellElement(new DefaultTemplateCellElement(0, 3, "End"));
        // a column wider than the paper still makes one column band, not two
        ws.setColumnWidth(0, new INCH(20));
        ReportPageAttr head = new ReportPageAttr();
        // The header repeats from row 0 to row 0, which is the title only.
        head.setRepeatHeaderRowFrom(0);
        head.setRepeatHeaderRowTo(0);
        ws.setReportPageAttr(head);

        ResultReport result = ws.execute(new HashMap(), new PageActor());
        assertTrue(result instanceof LayerPageReport);
        PageSetProvider pages = result.generateReportPageSet(new PaperSetting());
        // the note's page, then 25 rows at 10 a page; the title on each with its page's number,
        // the note only once
        assertEquals(4, pages.size());
        assertEquals("[Name 1/4, Note]", values(pages, 0));
        assertEquals("[Name 2/4, N1*, N2*, N3*, N4*, N5*, N6*, N7*, N8*, N9*, N10*]", values(pages, 1));
        // The last page holds the remaining five rows and then A4's "End".
        assertEquals("[Name 4/4, N21*, N22*, N23*, N24*, N25*, End]", values(pages, 3));
        // export reads all rows through the data set's own SQL, in order
        PageSetProvider export = pages.traverse4Export();
        // Export keeps the same page cuts: its third page holds N11 to N20 under "Name 3/4".
        assertEquals("[Name 3/4, N11, N12, N13, N14, N15, N16, N17, N18, N19, N20]", values(export, 2));
        assertEquals("[Name 1/4, Note]", values(export, 0));
        pages.release();
    }

    @Test
    public void footerRepeatsOnEveryPageButTheLast() throws Exception {
        // A1 the names, A2 "Sum" with a page break after it, A3 "Foot" repeated
        WorkSheet ws = layerSheet("SELECT NAME FROM T ORDER BY ID LIMIT ${fr_pagesize} OFFSET ${fr_pagestart}", "Sum", 0);
        ws.addCellElement(new DefaultTemplateCellElement(0, 2, "Foot"));
        ReportPageAttr foot = new ReportPageAttr();
        foot.setRepeatFooterRowFrom(2);
        foot.setRepeatFooterRowTo(2);
        ws.setReportPageAttr(foot);

        PageSetProvider pages = ws.execute(new HashMap(), new PageActor()).generateReportPageSet(new PaperSetting());
        // 25 rows at 10 a page, then the page after the break
        assertEquals(4, pages.size());
        // Foot follows Sum on the third page; the break after Sum leaves a fourth page holding
        // only Foot.
        assertEquals("[N21, N22, N23, N24, N25, Sum, Foot]", values(pages, 2));
        assertEquals("[Foot]", values(pages, 3));
        pages.release();
    }

    /**
     * A page-query layered sheet, 10 rows a page, whose data set "ds" reads the names of T through
     * pageSql; A2 holds text with a page break after its row, and namesRow lists the names.
     */
    private static WorkSheet layerSheet(String pageSql, String text, int namesRow) throws Exception {
        // The plain SQL is the one export reads. The page-query SQL, with ${fr_pagesize} and
        // ${fr_pagestart}, is the one each page reads.
        DBTableData data = new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "SELECT NAME FROM T ORDER BY ID");
        data.setPageQuerySql(pageSql);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        book.addReport("layer", ws);
        DefaultTemplateCellElement a2 = new DefaultTemplateCellElement(0, 1, text);
        CellPageAttr breakAfter = new CellPageAttr();
        // The page break after A2's row is read into the CellPageAttr from XML.
        XMLableReader.createXMLableReader("<CellPageAttr pageAfterRow=\"true\"/>").readXMLObject(breakAfter);
        a2.setCellPageAttr(breakAfter);
        ws.addCellElement(a2);
        DefaultTemplateCellElement names = new DefaultTemplateCellElement(0, namesRow, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        names.setCellExpandAttr(attr);
        ws.addCellElement(names);
        LayerReportAttr layer = new LayerReportAttr();
        // isPageQuery switches the sheet to the page-query SQL, and countPerPage sets 10 rows a
        // page.
        XMLableReader.createXMLableReader("<LayerReportAttr isPageQuery=\"true\" countPerPage=\"10\"/>").readXMLObject(layer);
        ws.setLayerReportAttr(layer);
        return ws;
    }

    private static String values(PageSetProvider pages, int index) {
        List<String> values = new ArrayList<String>();
        // Only the first clipped page of each report page is read. String.valueOf turns a null
        // value into "null".
        for (PageCell cell : ((ClippedECPage) pages.getPage(index).getPages()[0]).getPageCells()) {
            values.add(String.valueOf(cell.getCell().getValue()));
        }
        return values.toString();
    }
}
