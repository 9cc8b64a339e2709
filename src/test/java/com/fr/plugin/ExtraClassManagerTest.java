package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.stable.SvgProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExtraClassManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropEnv() {
        FRContext.setCurrentEnv(null);
    }

    /** extra.xml in the environment's resources registers a web service and a command. */
    @Test
    public void readsExtraXmlOfCurrentEnv() throws Exception {
        File resources = tmp.newFolder("WEB-INF", "resources");
        Files.write(new File(resources, "extra.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ExtraClassManager>\n"
                + "<WebService class=\"" + PingService.class.getName() + "\"/>\n"
                + "<ActionCMD op=\"ping\" cmd=\"pong\" class=\"" + PongAction.class.getName() + "\"/>\n"
                + "</ExtraClassManager>\n").getBytes(StandardCharsets.UTF_8));
        FRContext.setCurrentEnv(new DirEnv(resources.getParentFile()));

        ExtraClassManager ecm = ExtraClassManager.getInstance();
        assertEquals(1, ecm.getServices().length);
        assertEquals("ping", ecm.getServices()[0].actionOP());
        assertTrue(ecm.getActionCMD("ping", "pong") instanceof PongAction);
        assertNull(ecm.getActionCMD("ping", "other"));
    }

    /** No environment, or one without extra.xml: nothing registered, defaults in place. */
    @Test
    public void quietWithoutFile() throws Exception {
        FRContext.setCurrentEnv(null);
        assertEquals(0, ExtraClassManager.getInstance().getServices().length);
        FRContext.setCurrentEnv(new DirEnv(tmp.newFolder("WEB-INF")));
        ExtraClassManager ecm = ExtraClassManager.getInstance();
        assertEquals(0, ecm.getServices().length);
        assertNull(ecm.getActionCMD("ping", "pong"));
        assertTrue(ecm.getVerticalTextProcessor() instanceof DefaultVerticalTextProcessor);
    }

    /** The default vertical layout: line breaks start a column, a full column goes on in the next. */
    public static class PingService implements Service {
        public String actionOP() {
            return "ping";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) {
        }
    }

    public static class PongAction implements ActionCMD {
        public String getCMD() {
            return "pong";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        }
    }

    /** A WEB-INF folder as environment: resources are read from its resources folder. */
    private static class DirEnv implements Env {
        private final File dir;

        DirEnv(File dir) {
            this.dir = dir;
        }

        public void signIn() {
        }

        public String getPath() {
            return dir.getPath();
        }

        public String getWebReportPath() {
            return dir.getParent();
        }

        public InputStream readResource(String filePath) throws Exception {
            return readBean(filePath, "resources");
        }

        public InputStream readBean(String filePath, String path) throws Exception {
            File f = new File(new File(dir, path), filePath);
            return f.exists() ? new FileInputStream(f) : null;
        }

        public boolean writeResource(XMLFileManagerProvider xmlFile) {
            throw new UnsupportedOperationException();
        }

        public boolean deleteFile(String filePath) {
            return false;
        }

        public File[] readPathSvgFiles(String path) {
            return new File[0];
        }

        public boolean writeSvgFile(SvgProvider svg) {
            throw new UnsupportedOperationException();
        }

        public String getDesignerVersion() {
            return "";
        }

        public void copyFilesToPluginAndLibFolder(File copyFile, com.fr.plugin.Plugin plugin) {
            throw new UnsupportedOperationException();
        }

        public String[] deleteFileFromPluginAndLibFolder(com.fr.plugin.Plugin plugin) {
            throw new UnsupportedOperationException();
        }

        public void writePlugin(com.fr.plugin.Plugin plugin) {
            throw new UnsupportedOperationException();
        }
    }
}
