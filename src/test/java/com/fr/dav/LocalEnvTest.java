package com.fr.dav;

import com.fr.base.ConfigManager;
import com.fr.base.EnvException;
import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LocalEnvTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Every test sets a global current environment. Clearing it keeps later tests from reading
        // this one's folder.
        FRContext.setCurrentEnv(null);
    }

    private LocalEnv openEnv() throws Exception {
        // The environment path must be a folder named WEB-INF; databaseMetadata checks that
        // another name is refused.
        File webInf = tmp.newFolder("app", "WEB-INF");
        LocalEnv env = LocalEnv.createEnv(webInf.getPath());
        env.signIn();
        // Singletons such as DatasourceManager and ConfigManager read from and write to the
        // current environment.
        FRContext.setCurrentEnv(env);
        return env;
    }

    /** Templates and resources written, read back and listed; a plug-in's files installed. */
    @Test
    public void filesTemplatesAndPlugins() throws Exception {
        LocalEnv env = openEnv();
        OutputStream out = env.writeBean("sales/q1.cpt", "reportlets");
        out.write("<WorkBook/>".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertTrue(env.isTemplateExist("sales/q1.cpt"));
        InputStream in = env.readBean("sales/q1.cpt", "reportlets");
        assertEquals("<WorkBook/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        // The empty folder makes listFile see two entries, q1.cpt and old, while listCpt still
        // finds only the one template.
        env.createFolder("reportlets/sales/old");
        FileNode[] cpts = env.listCpt("reportlets", true);
        assertEquals(1, cpts.length);
        assertEquals("q1.cpt", cpts[0].getName());
        FileNode[] nodes = env.listFile("reportlets/sales");
        assertEquals(2, nodes.length);

        // a settings file goes through a temporary file and reads back in a new instance
        DatasourceManager.getInstance().putConnection("h2",
                new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:envtest;DB_CLOSE_DELAY=-1", "sa", ""));
        assertTrue(env.writeResource(DatasourceManager.getInstance()));
        assertFalse(new File(env.getPath(), "resources/datasource.xml.tmp").exists());
        // Setting the environment again makes getInstance return the manager read from
        // datasource.xml, not the one in memory.
        FRContext.setCurrentEnv(env);
        assertEquals("org.h2.Driver", DatasourceManager.getInstance().getConnection("h2").getDriver());
        // A missing resource reads as null rather than throwing.
        assertEquals(null, env.readResource("missing.xml"));

        // saving the server configuration moves the report servlet's mapping in web.xml
        Files.write(new File(env.getPath(), "web.xml").toPath(), ("<web-app><servlet><servlet-name>R</servlet-name>"
                + "<servlet-class>com.fr.web.ReportServlet</servlet-class></servlet><servlet-mapping>"
                + "<servlet-name>R</servlet-name><url-pattern>/ReportServer</url-pattern></servlet-mapping></web-app>")
                .getBytes(StandardCharsets.UTF_8));
        // The mapping is given without a slash. It is written to web.xml as "/reports".
        ConfigManager.getInstance().setServletMapping("reports");
        env.writeResource(ConfigManager.getInstance());
        String webXml = new String(Files.readAllBytes(new File(env.getPath(), "web.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(webXml, webXml.contains("<url-pattern>/reports</url-pattern>"));

        // plug-in: files into plugins/<node>, jars also into lib/ as <node>-<index>.jar
        System.setProperty("install.home", tmp.newFolder("home").getPath());
        File pack = tmp.newFolder("pack");
        Files.write(new File(pack, "a.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pack, "plugin.xml").toPath(), "<plugin><id>demo</id><active>false</active></plugin>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pack, "z.jar").toPath(), new byte[]{1});
        Plugin plugin = new Plugin("demo", "Demo plug-in", true);
        env.copyFilesToPluginAndLibFolder(pack, plugin);
        assertTrue(env.fileExists("plugins/demo/a.txt"));
        String[] jars = new File(env.getPath(), "lib").list();
        assertEquals(1, jars.length);
        // The single z.jar appears in lib under the plug-in ID and an index, e.g. demo-0.jar.
        assertTrue(jars[0].matches("demo-\\d\\.jar"));
        // The copied plugin.xml said active false. writePlugin rewrites it from the Plugin object,
        // which gives true.
        env.writePlugin(plugin);
        String xml = new String(Files.readAllBytes(new File(env.getPath(), "plugins/demo/plugin.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<active>true</active>"));
        assertEquals(3, env.deleteFileFromPluginAndLibFolder(plugin).length);
        assertTrue(env.deleteFile("plugins/demo/a.txt"));
        assertFalse(env.fileExists("plugins/demo/a.txt"));
    }

    /** Database metadata through a named H2 connection; a bad connection and a bad table fail. */
    @Test
    public void databaseMetadata() throws Exception {
        LocalEnv env = openEnv();
        JDBCDatabaseConnection jdbc = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:metatest;DB_CLOSE_DELAY=-1", "sa", "");
        DatasourceManager.getInstance().putConnection("h2", jdbc);
        Connection con = jdbc.createConnection();
        Statement st = con.createStatement();
        st.execute("CREATE TABLE ORDERS(ID INT, AMOUNT DECIMAL(10,2))");
        // The view gives getTableProcedure a second kind of object, so TABLE, VIEW and ALLTABLE
        // can be told apart.
        st.execute("CREATE VIEW BIG_ORDERS AS SELECT * FROM ORDERS WHERE AMOUNT > 100");
        st.close();
        con.close();

        NameDatabaseConnection named = new NameDatabaseConnection("h2");
        assertTrue(env.testConnection(named));
        assertFalse(env.isOracle(named));
        assertTrue(Arrays.asList(env.getTableSchema(named)).contains("PUBLIC"));
        assertEquals(Arrays.asList("ORDERS"), names(env.getTableProcedure(named, "TABLE", "PUBLIC")));
        assertEquals(Arrays.asList("BIG_ORDERS"), names(env.getTableProcedure(named, "VIEW", "PUBLIC")));
        // ALLTABLE returns the table and the view together, so there are 2.
        assertEquals(2, env.getTableProcedure(named, "ALLTABLE", "PUBLIC").length);
        // With no query, the columns come from the schema-qualified table, in declared order.
        assertArrayEquals(new String[]{"ID", "AMOUNT"}, env.getColumns("h2", null, "PUBLIC.ORDERS"));
        assertArrayEquals(new String[]{"ID"}, env.getColumns("h2", "SELECT ID FROM ORDERS", null));

        // An unknown connection name makes testConnection return false rather than throw.
        assertFalse(env.testConnection(new NameDatabaseConnection("nothing")));
        try {
            env.getColumns("h2", null, "PUBLIC.NO_SUCH_TABLE");
            fail("a missing table has no columns");
        } catch (SQLException expected) {
        }
        try {
            // The folder is named WEB, not WEB-INF, so signIn throws EnvException.
            LocalEnv.createEnv(tmp.newFolder("app2", "WEB").getPath()).signIn();
            fail("only a WEB-INF folder is an environment");
        } catch (EnvException expected) {
        }
    }

    private static List<String> names(TableProcedure[] tps) {
        List<String> l = new ArrayList<String>();
        for (TableProcedure tp : tps) {
            l.add(tp.getName());
        }
        return l;
    }
}
