/*
 * Checks the configuration manager reached through the current file environment: with no
 * config.xml it gives defaults, its settings are written to resources/config.xml and read back by
 * a new environment on the same folder, and bad entries in a hand-written file are passed over.
 * Each test installs an environment with FRContext.setCurrentEnv before calling
 * ConfigManager.getInstance(), because the instance returned depends on that environment, and the
 * @After hook clears it so no environment carries into the next test. TitleAttr is a one-field
 * XMLable stored as a global attribute, showing that custom attributes survive the same round
 * trip.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.dav.LocalEnv;
import com.fr.general.ManagerFactory;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {

    /**
     * JUnit creates fresh folders for each test and deletes them afterwards, so each "WEB-INF"
     * starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The file environment of the server over a folder. */
    private static Env folderEnv(File dir) {
        // The returned environment reads and writes relative to the folder; the saved file lands
        // at resources/config.xml inside it.
        return LocalEnv.createEnv(dir.getPath());
    }

    /** A global attribute of the test: one text setting. */
    public static class TitleAttr implements XMLable {
        /**
         * Stays null until readXML meets a Title element.
         */
        String title;

        public void readXML(XMLableReader reader) {
            // Only a child element named Title sets the field; any other tag is passed over.
            if (reader.isChildNode() && "Title".equals(reader.getTagName())) {
                title = reader.getElementValue();
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            // Writes TitleAttr wrapping Title; the text "Sales & <costs>" only comes back intact
            // if the writer escapes it and the reader unescapes it.
            writer.startTAG("TitleAttr").startTAG("Title").textNode(title).end().end();
        }
    }

    @After
    public void noEnv() {
        // Clears the environment so a later test cannot pick up this test's folder or cached
        // manager.
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void settingsRoundTripAndDefaults() throws Exception {
        File dir = tmp.newFolder("WEB-INF");
        FRContext.setCurrentEnv(folderEnv(dir));

        // no config.xml: the defaults
        ConfigManager cm = ManagerFactory.getConfigProvider();
        // The provider from the factory and getInstance() must be one object while the environment
        // is unchanged.
        assertSame(cm, ConfigManager.getInstance());
        assertEquals("UTF-8", cm.getServerCharset());
        assertEquals("ReportServer", cm.getServletMapping());
        assertNull(cm.getFitAttrProvider());
        assertNull(cm.getGlobalAttribute(TitleAttr.class));
        assertFalse(cm.getLogConfig().isRecordExe4Chart());

        cm.setServerCharset("GBK");
        // Given with a leading slash; the re-read expects "Reports", so the slash does not survive
        // the save and reload.
        cm.setServletMapping("/Reports");
        // The lambda stands in for the provider and answers true; after the reload it must still
        // answer true, so the provider travels in config.xml.
        cm.setFitAttrProvider(() -> true);
        cm.getLogConfig().setRecordExe4Chart(true);
        TitleAttr attr = new TitleAttr();
        attr.title = "Sales & <costs>";
        cm.setGlobalAttribute(TitleAttr.class, attr);
        // writeResource reports success as true; the file check after it proves where it wrote.
        assertTrue(FRContext.getCurrentEnv().writeResource(cm));
        assertTrue(new File(dir, "resources/config.xml").isFile());

        // a new environment on the same folder reads the file back
        FRContext.setCurrentEnv(folderEnv(dir));
        // The new environment yields a new manager instance, loaded from the file rather than
        // carried over.
        ConfigManager read = ConfigManager.getInstance();
        assertNotSame(cm, read);
        assertEquals("GBK", read.getServerCharset());
        assertEquals("Reports", read.getServletMapping());
        assertTrue(read.getFitAttrProvider().fitInBrowser());
        assertTrue(read.getLogConfig().isRecordExe4Chart());
        assertEquals("Sales & <costs>", ((TitleAttr) read.getGlobalAttribute(TitleAttr.class)).title);

        // an environment without the file: defaults again, log switches included
        FRContext.setCurrentEnv(folderEnv(tmp.newFolder("other")));
        assertEquals("UTF-8", ConfigManager.getInstance().getServerCharset());
        assertFalse(ConfigManager.getInstance().getLogConfig().isRecordExe4Chart());
    }

    @Test
    public void badSettingsArePassedOver() throws Exception {
        File dir = tmp.newFolder("WEB-INF");
        File res = new File(dir, "resources");
        res.mkdirs();
        // The file holds an unknown charset, an empty mapping, an attribute of an unknown class
        // wrapping a LogConfig, and a top-level LogConfig that sets view.
        Files.write(new File(res, "config.xml").toPath(), ("<ConfigManager serverCharset=\"no-such-charset\" servletMapping=\"\">"
                + "<GlobalAttribute class=\"no.such.Attr\"><LogConfig page=\"true\"/></GlobalAttribute>"
                + "<LogConfig view=\"true\"/></ConfigManager>").getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(folderEnv(dir));
        ConfigManager cm = ConfigManager.getInstance();
        // The unknown charset falls back to UTF-8 and the empty mapping to ReportServer.
        assertEquals("UTF-8", cm.getServerCharset());
        assertEquals("ReportServer", cm.getServletMapping());
        // the inside of an unknown attribute is not read as settings
        assertFalse(cm.getLogConfig().isRecordExe4page());
        // The top-level LogConfig is still read even though an earlier entry was bad.
        assertTrue(cm.getLogConfig().isRecordExe4view());
        try {
            // The setter must reject the unknown name with IllegalArgumentException and keep the
            // earlier charset, as the catch block checks.
            cm.setServerCharset("no-such-charset");
            throw new AssertionError("accepted an unknown charset");
        } catch (IllegalArgumentException expected) {
            assertEquals("UTF-8", cm.getServerCharset());
        }
    }
}
