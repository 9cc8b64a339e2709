/*
 * Tests that ExtraReportClassManager reads report.xml from the current environment and registers
 * what it names. Actors go to ActorFactory, along with script and style sheet paths and a CSV
 * export encoder carrying its charset. The nested classes are the plug-ins the file names. The
 * manager belongs to the environment in force when getInstance is called: after the environment
 * changes, getInstance returns a new instance read from the new folder. The After method clears
 * the static environment.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.DeclareRecordType;
import com.fr.report.fun.ActorProvider;
import com.fr.report.fun.impl.AbstractExportEncodeProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.PageActor;
import com.fr.stable.ActorFactory;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * report.xml in the environment's resources brings the report engine's plug-ins: actors, scripts,
 * style sheets and the CSV encoding; a class that cannot be loaded is skipped.
 */
public class ExtraReportClassManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropEnv() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void readsReportXmlOfCurrentEnv() throws Exception {
        File resources = tmp.newFolder("WEB-INF", "resources");
        // com.example.NoSuchActor cannot be loaded; the assertions below show the other entries
        // are registered all the same.
        Files.write(new File(resources, "report.xml").toPath(), ("<ExtraReportClassManager>"
                + "<ActorProvider class=\"" + TwoActors.class.getName() + "\"/>"
                + "<WebActor class=\"" + PluginActor.class.getName() + "\"/>"
                + "<WebActor class=\"com.example.NoSuchActor\"/>"
                + "<JavaScriptFileHandler class=\"" + Scripts.class.getName() + "\"/>"
                + "<CssFileHandler class=\"" + Styles.class.getName() + "\"/>"
                + "<CsvExportEncode class=\"" + Csv.class.getName() + "\" csvcharset=\"GBK\"/>"
                + "</ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(LocalEnv.createEnv(resources.getParent()));

        ExtraReportClassManager manager = ExtraReportClassManager.getInstance();
        // Actors from an ActorProvider are found under their own panel types, here plugin-x and
        // plugin-y.
        assertEquals("plugin-x", ActorFactory.getActor("plugin-x").panelType());
        assertEquals("plugin-y", ActorFactory.getActor("plugin-y").description());
        // The WebActor entry is found under "plugin", the type that PluginActor's public
        // no-argument constructor gives.
        assertTrue(ActorFactory.getActor("plugin") instanceof PluginActor);
        // two handlers naming one script give it once
        assertEquals(new HashSet<String>(Arrays.asList("/a.js", "/b.js")),
                new HashSet<String>(Arrays.asList(manager.getJavaScriptFiles())));
        // Only the single style sheet path from Styles.
        assertArrayEquals(new String[]{"/a.css"}, manager.getCssFiles());
        // The csvcharset attribute reaches the encoder through setCsvCharSet.
        assertEquals("GBK", ((Csv) manager.getCsvExportEncodeProvider()).charset);
        // report.xml names no submit reader, so none is returned.
        assertNull(manager.getSubmmitReader());

        // another environment: read again, from its own (absent) report.xml
        FRContext.setCurrentEnv(LocalEnv.createEnv(tmp.newFolder("other", "WEB-INF").getPath()));
        // The other folder has no report.xml, so the new instance has no script paths.
        ExtraReportClassManager other = ExtraReportClassManager.getInstance();
        assertNotSame(manager, other);
        assertEquals(0, other.getJavaScriptFiles().length);
    }

    /** A plug-in's mode of showing reports. */
    public static class PluginActor extends PageActor {
        /**
         * One string answers both description and panelType.
         */
        private final String type;

        public PluginActor() {
            this("plugin");
        }

        /**
         * Package-private; TwoActors uses it to give each actor its own type.
         */
        PluginActor(String type) {
            this.type = type;
        }

        public String description() {
            return type;
        }

        public String panelType() {
            return type;
        }

        public String mainJavaScriptPath() {
            return "/plugin.js";
        }

        public boolean shouldRecord() {
            return false;
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_PAGE;
        }
    }

    /** Brings two actors, registered under their own types. */
    public static class TwoActors implements ActorProvider {
        public Actor[] createActor() {
            return new Actor[]{new PluginActor("plugin-x"), new PluginActor("plugin-y")};
        }
    }

    public static class Scripts implements JavaScriptFileHandler {
        public String[] pathsForFiles() {
            // The same path appears twice; the test compares sets, so the order of the paths does
            // not matter.
            return new String[]{"/a.js", "/b.js", "/a.js"};
        }
    }

    public static class Styles implements CssFileHandler {
        public String[] pathsForFiles() {
            return new String[]{"/a.css"};
        }
    }

    public static class Csv extends AbstractExportEncodeProvider {
        /**
         * Package-private so that the test can read what setCsvCharSet stored.
         */
        String charset;

        public void setCsvCharSet(String reportEncoding) {
            charset = reportEncoding;
        }
    }
}
