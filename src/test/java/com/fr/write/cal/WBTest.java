/*
 * Builds a workbook in code over an embedded copy of the STUDENT rows, runs it through the write
 * actor, and drives the resulting WB as a fill-in page would: editing cells, running verifiers,
 * deleting and appending records, and submitting to an in-memory H2 database. setUp must run
 * before each test, because book.execute and the XML readers rely on the globals it registers: the
 * value converter, the ReportPageAttr description, the write actor and a local environment. The H2
 * table and the embedded data start with the same three rows, so the submitter's key on ID pairs
 * sheet records with table rows. The second test checks where records appended across land.
 */
package com.fr.write.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.dav.LocalEnv;
import com.fr.data.Verifier;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.write.AppendRowData;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.IntelliDMLConfig;
import com.fr.write.main.WriteRWorkBook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A fill-in book calculated by the write actor from a data set of students: a name edited and the
 * cell that depends on it recalculated, the template's check run, a record deleted and one added,
 * and the records submitted by key into H2 (edited row updated, deleted one deleted, new inserted).
 */
public class WBTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open, so
     * the h2 data source and the test's own connection see the same table.
     */
    private static final String URL = "jdbc:h2:mem:wbtest;DB_CLOSE_DELAY=-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        ActorFactory.registerActor("write", new WriteActor());
        FRContext.setCurrentEnv(LocalEnv.createEnv(tmp.getRoot().getPath()));
        DatasourceManager.getInstance().putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        db = DriverManager.getConnection(URL, "sa", "");
        // The database outlives each test, so the table is dropped and rebuilt to start every test
        // from the same three rows.
        db.createStatement().execute("DROP TABLE IF EXISTS STUDENT");
        db.createStatement().execute("CREATE TABLE STUDENT (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        db.createStatement().execute("INSERT INTO STUDENT VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        // Clears the global environment so later code does not keep one rooted in this test's
        // temporary folder.
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void editDeleteAddVerifyAndSubmit() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        StringBuilder xml = new StringBuilder("<TableData><ColumnNames><C name=\"ID\"/><C name=\"NAME\"/></ColumnNames>");
        // Same ids and names as the STUDENT rows inserted in setUp, so the key ID matches each
        // record to its table row.
        String[][] rows = {{"1", "Ann"}, {"2", "Bob"}, {"3", "Cy"}};
        for (String[] r : rows) {
            xml.append("<Row><V t=\"java.lang.Integer\">").append(r[0]).append("</V><V t=\"java.lang.String\">")
                    .append(r[1]).append("</V></Row>");
        }
        XMLableReader.createXMLableReader(xml.append("</TableData>").toString()).readXMLObject(data);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        book.addReport("students", ws);
        // A1: the ids, one row each; B1: the name of each id; C1: the length of B1, kept as a
        // formula in the fill-in sheet
        ws.addCellElement(cell(0, 0, new DSColumn("ds", "ID"), CellExpandAttr.TOP_TO_BOTTOM));
        // B1 does not expand itself; it follows A1 down, which gives one name per id (B2 is Bob
        // below).
        ws.addCellElement(cell(1, 0, new DSColumn("ds", "NAME"), CellExpandAttr.NONE));
        Formula len = new Formula("=LEN(B1)");
        // Kept as a formula in the fill-in sheet, so C2 still holds a Formula object whose result
        // the test reads after recalculation.
        len.setReserveOnWriteOrAnaly(true);
        ws.addCellElement(cell(2, 0, len, CellExpandAttr.NONE));
        // D1, E1: the delete and add buttons of the record of A1
        DeleteRowButton delete = new DeleteRowButton();
        // The fix cell A1 ties the button to the record A1 expands into, so each row's copy acts
        // on its own row.
        delete.setFixCell(ColumnRow.valueOf(0, 0));
        DefaultTemplateCellElement button = cell(3, 0, "", CellExpandAttr.NONE);
        button.setWidget(delete);
        ws.addCellElement(button);
        AppendRowButton append = new AppendRowButton();
        append.setFixCell(ColumnRow.valueOf(0, 0));
        DefaultTemplateCellElement appendCell = cell(4, 0, "", CellExpandAttr.NONE);
        appendCell.setWidget(append);
        ws.addCellElement(appendCell);
        // The submitter writes A as the key ID and B as NAME into STUDENT over the h2 connection;
        // the verifier accepts only names shorter than 6 characters.
        ws.setReportWriteAttr(XMLableReader.createXMLableReader("<ReportWriteAttr>"
                + "<Submiter class=\"com.fr.report.write.BuiltInSQLSubmiter\" name=\"s\"><Attributes dsName=\"h2\"/>"
                + "<DMLConfig class=\"" + IntelliDMLConfig.class.getName() + "\"><Table name=\"STUDENT\"/>"
                + "<ColumnConfig name=\"ID\" isKey=\"true\"><ColumnRow column=\"0\" row=\"0\"/></ColumnConfig>"
                + "<ColumnConfig name=\"NAME\" isKey=\"false\"><ColumnRow column=\"1\" row=\"0\"/></ColumnConfig>"
                + "</DMLConfig></Submiter>"
                + "<Verifier class=\"com.fr.report.write.ValueVerifier\" name=\"v\"><Formula>=LEN(B1) &lt; 6</Formula>"
                + "<Message>name too long</Message></Verifier></ReportWriteAttr>").readXMLObject(new ReportWriteAttr()));

        Map params = new HashMap();
        // The write actor expands A1 into A1:A3, so cell (1,1) is B2, holding Bob's name.
        WB wb = (WB) ((WriteRWorkBook) book.execute(params, ActorFactory.getActor("write"))).getWriteReport(0);
        assertEquals("Bob", wb.getCellElement(1, 1).getValue());

        // Bobby has 5 characters, so LEN in C2 recalculates to 5.
        wb.recalculateCertainCell(ColumnRow.valueOf(1, 1), "Bobby", params);
        assertEquals(5, ((Number) ((Formula) wb.getCellElement(2, 1).getValue()).getResult()).intValue());

        Verifier[] checks = wb.checkVerifiers();
        for (Verifier v : checks) {
            // Every verifier is expected to report type 0, with Bobby at 5 characters under the
            // limit of 6.
            assertEquals(0, ((ValueVerifier) v).getType());
        }

        // (3,2) is D3, the delete button in Cy's row, so Cy's record is marked for deletion.
        wb.deleteData(ColumnRow.valueOf(3, 2));
        // a record added after Bob's (E2 is his record's add button): Cy's deleted record moves down
        AppendRowData added = wb.appendData(ColumnRow.valueOf(4, 1), false, 1, false);
        // One row inserted; placed after Bob's record, it is row index 2, which is why its A and B
        // cells are then (0,2) and (1,2).
        assertEquals(1, added.getInsertRowCount());
        // The new record gets ID 4 and, on the next line, the name Dee.
        wb.recalculateCertainCell(ColumnRow.valueOf(0, 2), Integer.valueOf(4), params);
        wb.recalculateCertainCell(ColumnRow.valueOf(1, 2), "Dee", params);
        ((ReportWriteAttr) wb.getReportWriteAttr()).submit(wb, book, params);
        // After the submit, Ann is unchanged, Bob's row is updated by key to Bobby, Cy's is
        // deleted and 4 is inserted; rows() orders by ID, so the string is fixed.
        assertEquals("1=Ann;2=Bobby;4=Dee;", rows());
    }

    /** Two records added across after the last: each copy of the two-column record takes two new columns. */
    @Test
    public void recordsAddedAcrossTakeTheWidthOfTheRecordEach() throws Exception {
        EmbeddedTableData data = new EmbeddedTableData();
        XMLableReader.createXMLableReader("<TableData><ColumnNames><C name=\"ID\"/></ColumnNames>"
                + "<Row><V t=\"java.lang.Integer\">1</V></Row><Row><V t=\"java.lang.Integer\">2</V></Row></TableData>")
                .readXMLObject(data);
        WorkBook book = new WorkBook();
        book.putTableData("ds", data);
        WorkSheet ws = new WorkSheet();
        book.addReport("ids", ws);
        // A1 is the two-column record and expands left to right, so the two ids give records over
        // columns 0-1 and 2-3.
        DefaultTemplateCellElement a1 = new DefaultTemplateCellElement(0, 0, 2, 1, new DSColumn("ds", "ID"));
        CellExpandAttr across = new CellExpandAttr();
        across.setDirection(CellExpandAttr.LEFT_TO_RIGHT);
        a1.setCellExpandAttr(across);
        ws.addCellElement(a1);
        for (int c = 0; c < 2; c++) {
            DefaultTemplateCellElement below = cell(c, 1, new DSColumn("ds", "ID"), CellExpandAttr.NONE);
            // Each row-2 cell takes A1 as its up parent, so it repeats with every record of A1.
            below.getCellExpandAttr().setUpParentColumnRow(ColumnRow.valueOf(0, 0));
            ws.addCellElement(below);
        }
        WB wb = (WB) ((WriteRWorkBook) book.execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);
        // Appends 2 records after the record at column 2: by the record width of 2 each, they land
        // in columns 4-5 and 6-7.
        wb.simpleAppendData(ColumnRow.valueOf(2, 0), false, 2, false, false);
        for (int c = 4; c < 8; c++) {
            // Each cell read in columns 4 to 7 must report its own column as the place it sits,
            // which shows each copy was moved by the record's full width.
            assertEquals(c, wb.getCellElement(c, 1).getColumn());
        }
    }

    /**
     * Gives the cell a fresh expand attribute with only the direction set, replacing whatever
     * attribute it had.
     */
    private static DefaultTemplateCellElement cell(int column, int row, Object value, byte direction) {
        DefaultTemplateCellElement ce = new DefaultTemplateCellElement(column, row, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(direction);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    private String rows() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Ordered by ID so the resulting string does not depend on the order in which H2 returns
        // rows.
        ResultSet rs = db.createStatement().executeQuery("SELECT ID, NAME FROM STUDENT ORDER BY ID");
        while (rs.next()) {
            sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        return sb.toString();
    }
}
