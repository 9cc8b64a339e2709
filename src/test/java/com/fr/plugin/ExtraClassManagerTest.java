/*
 * Tests that ExtraClassManager takes its web services and action commands from extra.xml in the
 * current environment's WEB-INF/resources folder. With no environment, or with no file, it
 * registers nothing and keeps its default vertical text processor. The environment is set through
 * FRContext before getInstance is called, and the After method clears it because it is static.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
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
        // extra.xml names the nested classes by their binary names, so they are loaded from the
        // test classpath.
        Files.write(new File(resources, "extra.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ExtraClassManager>\n"
                + "<WebService class=\"" + PingService.class.getName() + "\"/>\n"
                + "<ActionCMD op=\"ping\" cmd=\"pong\" class=\"" + PongAction.class.getName() + "\"/>\n"
                + "</ExtraClassManager>\n").getBytes(StandardCharsets.UTF_8));
        // The LocalEnv is created on the WEB-INF folder, the parent of resources, not on resources
        // itself.
        FRContext.setCurrentEnv(LocalEnv.createEnv(resources.getParent()));

        ExtraClassManager ecm = ExtraClassManager.getInstance();
        assertEquals(1, ecm.getServices().length);
        assertEquals("ping", ecm.getServices()[0].actionOP());
        // Commands are looked up by op and cmd together: ping with pong gives PongAction, and ping
        // with any other cmd gives null.
        assertTrue(ecm.getActionCMD("ping", "pong") instanceof PongAction);
        assertNull(ecm.getActionCMD("ping", "other"));
    }

    /** No environment, or one without extra.xml: nothing registered, defaults in place. */
    @Test
    public void quietWithoutFile() throws Exception {
        FRContext.setCurrentEnv(null);
        assertEquals(0, ExtraClassManager.getInstance().getServices().length);
        FRContext.setCurrentEnv(LocalEnv.createEnv(tmp.newFolder("WEB-INF").getPath()));
        ExtraClassManager ecm = ExtraClassManager.getInstance();
        assertEquals(0, ecm.getServices().length);
        assertNull(ecm.getActionCMD("ping", "pong"));
        // Without extra.xml, the vertical text processor is DefaultVerticalTextProcessor rather
        // than null.
        assertTrue(ecm.getVerticalTextProcessor() instanceof DefaultVerticalTextProcessor);
    }

    /**
     * The service and the command do nothing when called; the test checks only the op and cmd they
     * report.
     */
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

}
