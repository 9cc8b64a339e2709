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
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    static volatile boolean stopped;

    public static class TestServlet extends BaseServlet {
        public String moduleToStart() {
            return TestModule.class.getName();
        }
    }

    public static class TestModule extends TopModule {
        public void start() {
            StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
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
            WebUtils.printAsString(res, "echo:" + WebUtils.getHTTPRequestParameter(req, "text"));
        }
    }

    /** op=act: hands the request to its actions by cmd. */
    static class ActService implements Service {
        public String actionOP() {
            return "act";
        }

        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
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
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/webroot");
        File root = Files.createTempDirectory("webroot").toFile();
        new File(root, "WEB-INF").mkdir();
        context.setResourceBase(root.getAbsolutePath());
        ServletHolder holder = new ServletHolder(new TestServlet());
        holder.setInitOrder(0);
        context.addServlet(holder, "/ReportServer");
        server.setHandler(context);
        server.start();
        try {
            assertEquals(new File(root, "WEB-INF").getCanonicalPath(),
                    new File(FRContext.getCurrentEnv().getPath()).getCanonicalPath());
            String base = "http://127.0.0.1:" + connector.getLocalPort() + "/webroot/ReportServer";

            assertEquals("echo:hi there", get(base + "?op=echo&text=hi%20there", 200));
            assertEquals("/webroot/ReportServer|http://127.0.0.1:" + connector.getLocalPort() + "|/webroot|s1",
                    get(base + "?op=act&cmd=where&sessionID=s1", 200));
            // outside a request the address names are unknown
            assertEquals("|", TemplateUtils.render("${servletURL}|${contextPath}", Calculator.createCalculator()));

            get(base + "?op=nosuch", 400);
            get(base, 400);
            get(base + "?op=act&cmd=nosuch", 400);

            ExtraClassManager.getInstance().addHackActionCMD("act", "where", PluginWhereAction.class.getName());
            assertEquals("plugin", get(base + "?op=act&cmd=where", 200));
        } finally {
            server.stop();
            StableFactory.registerMarkedObject(NameSpace.class.getName(), null);
            FRContext.setCurrentEnv(null);
        }
        assertTrue(stopped);
    }

    private static String get(String url, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(status, c.getResponseCode());
        if (status != 200) {
            return null;
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
