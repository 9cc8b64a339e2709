/*
 * Runs a BaseServlet subclass in an embedded Jetty and checks the servlet's lifecycle and request
 * dispatch. At start the servlet opens the web root's WEB-INF as the current environment and
 * starts TestModule, named by class. That module registers the namespace and two services keyed by
 * op. Requests go through the servlet to a service by op and, for op=act, to an action by cmd;
 * unknown or missing ones answer 400. A plug-in action added later for the same op and cmd takes
 * precedence. Stopping the server stops the module, which sets the shared flag stopped.
 */
package com.fr.web;

import com.fr.base.DefaultNameSpace;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.module.TopModule;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A servlet on BaseServlet in an embedded Jetty: it opens WEB-INF as the environment, its
 * module starts and registers services,
 * requests reach a service by op and an action by cmd, errors give error statuses, and the
 * module stops with the servlet.
 */
public class BaseServletDispatchTest {

    /**
     * Set by TestModule.stop on the server's side and read by the test thread after shutdown,
     * hence volatile.
     */
    static volatile boolean stopped;

    public static class TestServlet extends BaseServlet {
        /**
         * The servlet starts its module from this class name.
         */
        public String moduleToStart() {
            return TestModule.class.getName();
        }
    }

    public static class TestModule extends TopModule {
        public void start() {
            StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
            // Both services are found by their actionOP: "echo" and "act".
            ReportDispatcher.registerGroupService(new Service[]{new EchoService(), new ActService()});
        }

        public void stop() {
            stopped = true;
        }

        public boolean isNeedReleaseResource() {
            return true;
        }

        public String getInterNationalName() {
            return "test";
        }

        public String[] getLocaleFile() {
            return new String[0];
        }
    }

    /** op=echo, without a session: answers the parameter "text". */
    static class EchoService extends NoSessionIDService {
        public String actionOP() {
            return "echo";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // The request parameter is decoded, so text=hi%20there prints "echo:hi there".
            WebUtils.printAsString(res, "echo:" + WebUtils.getHTTPRequestParameter(req, "text"));
        }
    }

    /** op=act: hands the request to its actions by cmd. */
    static class ActService implements Service {
        public String actionOP() {
            return "act";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            // Only the cmd "where" is known here; any other cmd answers 400.
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, new ActionCMD[]{new WhereAction()});
        }
    }

    /** cmd=where: the server's names of the current request, through a template and the calculator. */
    static class WhereAction implements ActionCMD {
        public String getCMD() {
            return "where";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            WebUtils.printAsString(res, TemplateUtils.render("${servletURL}|${serverURL}|${contextPath}|" + sessionID,
                    Calculator.createCalculator()));
        }
    }

    /** A plug-in's action for op=act cmd=where. */
    public static class PluginWhereAction implements ActionCMD {
        public String getCMD() {
            return "where";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            WebUtils.printAsString(res, "plugin");
        }
    }

    @Test
    public void dispatchesByOpAndCmd() throws Exception {
        // The temporary root needs a WEB-INF folder, because the servlet opens it as the
        // environment.
        File root = Files.createTempDirectory("webroot").toFile();
        new File(root, "WEB-INF").mkdir();
        JettyTestServer server = JettyTestServer.start(new TestServlet(), "/webroot", "/ReportServer", root);
        try {
            // Canonical paths are compared so that links in the temp directory path cannot make
            // equal folders differ.
            assertEquals(new File(root, "WEB-INF").getCanonicalPath(),
                    new File(FRContext.getCurrentEnv().getPath()).getCanonicalPath());
            String base = server.url("/webroot/ReportServer");

            assertEquals("echo:hi there", get(base + "?op=echo&text=hi%20there", 200));
            assertEquals("/webroot/ReportServer|http://127.0.0.1:" + server.getPort() + "|/webroot|s1",
                    get(base + "?op=act&cmd=where&sessionID=s1", 200));
            // outside a request the address names are unknown
            assertEquals("|", TemplateUtils.render("${servletURL}|${contextPath}", Calculator.createCalculator()));

            get(base + "?op=nosuch", 400);
            get(base, 400);
            get(base + "?op=act&cmd=nosuch", 400);

            // Registers the plug-in action for op "act" and cmd "where"; the next request shows
            // that it wins over WhereAction.
            ExtraClassManager.getInstance().addHackActionCMD("act", "where", PluginWhereAction.class.getName());
            assertEquals("plugin", get(base + "?op=act&cmd=where", 200));
        } finally {
            server.stop();
            // The namespace and environment are global, so they are cleared to keep them out of
            // other tests.
            StableFactory.registerMarkedObject(NameSpace.class.getName(), null);
            FRContext.setCurrentEnv(null);
        }
        // Holds only if stopping the server stopped the module.
        assertTrue(stopped);
    }

    private static String get(String url, int status) throws Exception {
        return JettyTestServer.get(url, status);
    }
}
