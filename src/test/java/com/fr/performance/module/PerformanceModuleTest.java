package com.fr.performance.module;

import com.fr.base.FRContext;
import com.fr.general.ModuleContext;
import com.fr.performance.memory.MemoryEstimation;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.BaseServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The performance module started by a servlet in an embedded Jetty: it registers the base
 * module's parts and its service, which answers the state of the running reports; the memory
 * estimate of images.
 */
public class PerformanceModuleTest {

    public static class PerformanceServlet extends BaseServlet {
        public String moduleToStart() {
            return PerformanceModule.class.getName();
        }
    }

    @Test
    public void startsAndAnswersCurrentInfo() throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        File root = Files.createTempDirectory("perf").toFile();
        new File(root, "WEB-INF").mkdir();
        context.setResourceBase(root.getAbsolutePath());
        ServletHolder holder = new ServletHolder(new PerformanceServlet());
        holder.setInitOrder(0);
        context.addServlet(holder, "/ReportServer");
        server.setHandler(context);
        server.start();
        try {
            // the base module's parts are registered too
            assertNotNull(StableFactory.getMarkedObject("AttachmentIDCreator", Object.class));
            assertTrue(StableFactory.getJavaScriptFiles("finereport.js").length > 0);

            URL url = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer?op=fr_performance&cmd=get_current_info");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            assertEquals(200, c.getResponseCode());
            InputStream in = c.getInputStream();
            JSONObject info = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            assertTrue(info.has("runtime") && info.has("cellTime"));
        } finally {
            server.stop();
            FRContext.setCurrentEnv(null);
        }
        // stopped with the servlet: it starts again
        assertTrue(ModuleContext.startModule(PerformanceModule.class.getName()));
        ModuleContext.stopModules();
    }

    @Test
    public void imageMemory() {
        MemoryEstimation estimation = MemoryEstimation.getInstance();
        assertEquals(100 * 50 * 4, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)));
        assertEquals(100 * 50 * 3, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_3BYTE_BGR)));
        assertEquals(100 * 50, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_BYTE_GRAY)));
    }
}
