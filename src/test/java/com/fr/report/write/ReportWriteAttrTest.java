/*
 * Tests the submit of a fill-in sheet into an in-memory H2 database. Each test starts with a fresh
 * local environment, the data connection "h2" registered with DatasourceManager, and a STUDENT
 * table holding 1=old and 2=gone. Write settings are parsed from XML by read and submitted against
 * sheet(), a proxy that passes records to the write action one at a time as cell values and state
 * parameters. rows() prints the table as "id=name;", so each assertion checks the whole final
 * state in one string.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.dav.LocalEnv;
import com.fr.data.SubmitJob;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.general.RegistEditionException;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBWriteAction;
import com.fr.write.WriteSubmitException;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The submit of a fill-in sheet into an H2 database: the write settings read from template XML,
 * the built-in submitter writing the records by key, the licence limit of one submitter, the
 * rollback of a failed submit, and the class and free-SQL submitters.
 */
public class ReportWriteAttrTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the submitter's connections and the test's own all see the same data.
     */
    private static final String URL = "jdbc:h2:mem:writeattr;DB_CLOSE_DELAY=-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Connection db;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own environment in its own temporary folder.
        FRContext.setCurrentEnv(LocalEnv.createEnv(tmp.getRoot().getPath()));
        DatasourceManager.getInstance().putConnection("h2", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        db = DriverManager.getConnection(URL, "sa", "");
        Statement st = db.createStatement();
        // Dropped first, because the database outlives each test.
        st.execute("DROP TABLE IF EXISTS STUDENT");
        st.execute("CREATE TABLE STUDENT (ID INT PRIMARY KEY, NAME VARCHAR(50))");
        st.execute("INSERT INTO STUDENT VALUES (1, 'old'), (2, 'gone')");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        FRContext.setCurrentEnv(null);
    }

    /** Write settings with one built-in submitter: ID (key) from A2, NAME from B2 into STUDENT. */
    private static final String BUILT_IN = "<ReportWriteAttr>"
            + "<Submiter class=\"com.fr.report.write.BuiltInSQLSubmiter\" name=\"s1\">"
            + "<Attributes dsName=\"h2\"/>"
            + "<DMLConfig class=\"" + IntelliDMLConfig.class.getName() + "\"><Table name=\"STUDENT\"/>"
            + "<ColumnConfig name=\"ID\" isKey=\"true\"><ColumnRow column=\"0\" row=\"1\"/></ColumnConfig>"
            + "<ColumnConfig name=\"NAME\" isKey=\"false\"><ColumnRow column=\"1\" row=\"1\"/></ColumnConfig>"
            + "</DMLConfig></Submiter>"
            + "<Verifier class=\"com.fr.report.write.ValueVerifier\" name=\"v1\"><Formula>=$n > 0</Formula><Message>positive</Message></Verifier>"
            + "</ReportWriteAttr>";

    private static ReportWriteAttr read(String xml) throws Exception {
        return XMLableReader.createXMLableReader(xml).readXMLObject(new ReportWriteAttr());
    }

    @Test
    public void submitWritesRecordsByKeyAndSurvivesXmlRoundTrip() throws Exception {
        ReportWriteAttr attr = read(BUILT_IN);
        StringWriter out = new StringWriter();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        // The settings are written and parsed again before the submit, so the submit also proves
        // that the XML kept the submitter and the verifier.
        attr.writeXML(w);
        w.flush();
        attr = read(out.toString());
        assertEquals(1, attr.getSubmiterCount());
        assertEquals(1, attr.getValueVerifierCount());

        // record 1 changes a name, record 2 is deleted on the page, record 3 is new
        attr.submit(sheet(new Object[][]{{1, "new", false}, {2, "gone", true}, {3, "added", false}}), null, new HashMap());
        // Key 1 exists and is updated to "new", record 2 is flagged deleted and removed, key 3 is
        // new and inserted; ordered by ID this gives "1=new;3=added;".
        assertEquals("1=new;3=added;", rows());
    }

    /** A copy of a sheet has its own write settings: inserting a row in it leaves the original's alone. */
    @Test
    public void sheetCopyOwnsItsWriteSettings() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportWriteAttr(read("<ReportWriteAttr><Verifier class=\"com.fr.report.write.ValueVerifier\" name=\"v\">"
                + "<Formula>=B2 > 0</Formula></Verifier></ReportWriteAttr>"));
        WorkSheet copy = (WorkSheet) sheet.clone();
        // Inserting at row index 0 moves the copy's B2 down to B3.
        copy.insertRow(0);
        assertEquals("=B2 > 0", ((ValueVerifier) sheet.getReportWriteAttr().getVerifier(0)).getFormula().getContent());
        assertEquals("=B3 > 0", ((ValueVerifier) copy.getReportWriteAttr().getVerifier(0)).getFormula().getContent());
    }

    @Test
    public void oldVerifiersAreKeptAndUnknownClassesPassedOver() throws Exception {
        // The old one-tag verifier form keeps the formula and the message in one text; the
        // assertions check its first and last fields, with &gt; read as >.
        ReportWriteAttr attr = read("<ReportWriteAttr><ValueVerifier type=\"0\">=$n &gt; 0,,.,,must be positive</ValueVerifier>"
                + "<Submiter class=\"no.such.Submiter\" name=\"x\"/></ReportWriteAttr>");
        assertEquals(1, attr.getVerifierCount());
        assertEquals("must be positive", attr.getVerifier(0).getMessage());
        assertEquals("=$n > 0", ((ValueVerifier) attr.getVerifier(0)).getFormula().getContent());
        // The unknown class cannot be loaded, so it is passed over and no submitter is added.
        assertEquals(0, attr.getSubmiterCount());
    }

    @Test
    public void unchangedCellsAreLeftOutOfTheUpdate() throws Exception {
        // NAME is skipped when unmodified; ID, the key, is still used to find the record.
        ReportWriteAttr attr = read(BUILT_IN.replace("name=\"NAME\" isKey=\"false\"", "name=\"NAME\" isKey=\"false\" skipUnmodified=\"true\""));
        // B2 of record 1 is unchanged (state 0), that of record 2 modified (state 2)
        attr.submit(sheet(new Object[][]{{1, "stale", false, 0}, {2, "fresh", false, 2}}), null, new HashMap());
        // Record 1's B2 has state 0, so "stale" is not written and the name stays "old"; record
        // 2's state 2 writes "fresh".
        assertEquals("1=old;2=fresh;", rows());
    }

    @Test
    public void secondSubmitterNeedsTheLicenceAndFirstOneIsCommitted() throws Exception {
        ReportWriteAttr attr = read(BUILT_IN);
        // A second submitter, cloned from the first, writing the same table.
        attr.addSubmiter("s2", (Submiter) attr.getSubmiter(0).clone());
        try {
            attr.submit(sheet(new Object[][]{{5, "five", false}}), null, new HashMap());
            fail("a second submitter runs only with the licence");
        } catch (RegistEditionException expected) {
            // the connections of the first submitter are still committed and closed
        }
        // "5=five" is in the table, so the first submitter's insert stayed committed even though
        // the submit threw.
        assertEquals("1=old;2=gone;5=five;", rows());
    }

    @Test
    public void failedRecordRollsBackTheWholeSubmit() throws Exception {
        // InsertConfig only inserts, so a key already in the table makes the record fail instead
        // of being updated.
        ReportWriteAttr attr = read(BUILT_IN.replace(IntelliDMLConfig.class.getName(), InsertConfig.class.getName()));
        try {
            // the second record repeats key 1, which is already in the table
            attr.submit(sheet(new Object[][]{{7, "seven", false}, {1, "again", false}}), null, new HashMap());
            fail("a duplicate key fails the submit");
        } catch (WriteSubmitException e) {
            assertTrue(e.isBuiltinFail());
            assertTrue(e.getMessage().startsWith(ReportWriteAttr.ERROR_PREFIX));
        }
        // "7=seven" is missing too: the record that succeeded was rolled back together with the
        // failed one.
        assertEquals("1=old;2=gone;", rows());
    }

    /** A user's job, run by a class submitter: it records the parameter it is given. */
    public static class RecordingJob implements SubmitJob {
        /**
         * Static, because the class submitter creates the job instance from its class name.
         */
        static Object seen;

        public String getJobType() {
            return "submitnormal";
        }

        public void doJob(Calculator calculator) {
            // Reads the "who" entry of the parameter map passed to submit.
            seen = calculator.resolveVariable("$who");
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        /**
         * Object.clone works only because SubmitJob is taken to extend Cloneable; without that it
         * would throw CloneNotSupportedException.
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Test
    public void classAndFreeSqlSubmittersWithConditions() throws Exception {
        // A class submitter with a submitnormal child naming the job class.
        ReportWriteAttr attr = read("<ReportWriteAttr><Submiter class=\"com.fr.report.write.WClassSubmiter\" name=\"c\">"
                + "<submitnormal class=\"" + RecordingJob.class.getName() + "\"/></Submiter></ReportWriteAttr>");
        Map params = new HashMap();
        params.put("who", "tester");
        // No records at all, yet the job still runs and sees the parameters.
        attr.submit(sheet(new Object[0][]), null, params);
        assertEquals("tester", RecordingJob.seen);

        // The SQL holds ${...} placeholders, and the condition decides whether it runs for the
        // given parameters.
        FreeSQLSubmiter free = (FreeSQLSubmiter) XMLableReader.createXMLableReader("<Submiter><Condition>=$id &gt; 10</Condition>"
                + "<SQL>INSERT INTO STUDENT VALUES (${$id}, ${$who})</SQL></Submiter>").readXMLObject(new FreeSQLSubmiter());
        // The free-SQL submitter gets a connection of its own, which the test commits and closes.
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        free.setConnection(conn);
        params.put("id", 4);
        free.execute(sheet(new Object[0][]), null, params);   // condition false: nothing written
        params.put("id", 40);
        // A name holding a quote, a semicolon and an SQL comment marker.
        params.put("who", "x'); DROP TABLE STUDENT; --");
        free.execute(sheet(new Object[0][]), null, params);
        conn.commit();
        conn.close();
        // Id 4 is absent because the condition failed; id 40 stores the whole text as one name,
        // and the table is still there to be read.
        assertEquals("1=old;2=gone;40=x'); DROP TABLE STUDENT; --;", rows());
    }

    private String rows() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Ordered by ID, so the string does not depend on insertion order.
        ResultSet rs = db.createStatement().executeQuery("SELECT ID, NAME FROM STUDENT ORDER BY ID");
        while (rs.next()) {
            sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        return sb.toString();
    }

    /**
     * A calculated fill-in sheet whose records are rows of A2 (id), B2 (name) and a deleted flag,
     * walked as the sheet walks its expanded cells: each record's cells are the current ones,
     * with the record states as parameters for an action that asks for them.
     */
    private static WriteECReport sheet(final Object[][] records) {
        return (WriteECReport) Proxy.newProxyInstance(ReportWriteAttrTest.class.getClassLoader(),
                new Class[]{WriteECReport.class}, (proxy, method, args) -> {
                    // Every other method returns null; hashCode returns 0, since a null for an int
                    // return would throw NullPointerException when unboxed.
                    if (!"setCurrentColumnRow".equals(method.getName())) {
                        return method.getName().equals("hashCode") ? 0 : null;
                    }
                    // The handler assumes the argument order of setCurrentColumnRow: the
                    // calculator at index 2, the write action at 3 and an Integer at 4.
                    Calculator c = (Calculator) args[2];
                    DBWriteAction action = (DBWriteAction) args[3];
                    for (int i = 0; i < records.length; i++) {
                        final Object[] rec = records[i];
                        AbstractNameSpace cells = new AbstractNameSpace() {
                            public Object getVariable(Object name, CalculatorProvider cp) {
                                if (!(name instanceof ColumnRowRange)) {
                                    return null;
                                }
                                ColumnRow cr = ((ColumnRowRange) name).getFrom().getTargetColumnRow();
                                // Only row index 1, columns 0 and 1 (A2 and B2), answer from the
                                // record; every other reference is empty.
                                return cr.getRow() == 1 && cr.getColumn() < 2 ? rec[cr.getColumn()] : null;
                            }
                        };
                        Map states = new HashMap();
                        // The third field of each record is its deleted flag.
                        states.put("RECORD_ISDELETED", rec[2]);
                        if (rec.length > 3) {
                            // An optional fourth field is B2's cell state, stored under the key
                            // stateDescription gives for B2.
                            states.put(ColumnRow.valueOf(1, 1).stateDescription(), rec[3]);
                        }
                        ParameterMapNameSpace ps = ParameterMapNameSpace.create(states);
                        // Pushed before each record and removed afterwards in reverse order, so
                        // the next record never sees the previous one's cells or states.
                        c.pushNameSpace(cells);
                        c.pushNameSpace(ps);
                        action.run(i, c, (Integer) args[4]);
                        c.removeNameSpace(ps);
                        c.removeNameSpace(cells);
                    }
                    // Reports how many records were walked.
                    return records.length;
                });
    }
}
