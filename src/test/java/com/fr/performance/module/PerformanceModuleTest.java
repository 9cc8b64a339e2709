package com.fr.performance.module;

import com.fr.base.FRContext;
import com.fr.general.ModuleContext;
import com.fr.performance.memory.MemoryEstimation;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.BaseServlet;
import com.fr.web.JettyTestServer;
import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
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

    /**
     * BaseServlet starts the module whose class name this returns.
     */
    public static class PerformanceServlet extends BaseServlet {
        public String moduleToStart() {
            return PerformanceModule.class.getName();
        }
    }

    @Test
    public void startsAndAnswersCurrentInfo() throws Exception {
        File root = Files.createTempDirectory("perf").toFile();
        // The server root must contain WEB-INF.
        new File(root, "WEB-INF").mkdir();
        JettyTestServer server = JettyTestServer.start(new PerformanceServlet(), null, "/ReportServer", root);
        try {
            // the base module's parts are registered too
            assertNotNull(StableFactory.getMarkedObject("AttachmentIDCreator", Object.class));
            assertTrue(StableFactory.getJavaScriptFiles("finereport.js").length > 0);

            JSONObject info = new JSONObject(JettyTestServer.get(server.url("/ReportServer?op=fr_performance&cmd=get_current_info"), 200));
            assertTrue(info.has("runtime") && info.has("cellTime"));
        } finally {
            server.stop();
            // The servlet sets a current environment; it is cleared so later tests start without
            // one.
            FRContext.setCurrentEnv(null);
        }
        // stopped with the servlet: it starts again
        assertTrue(ModuleContext.startModule(PerformanceModule.class.getName()));
        // Stopped again so the module does not stay running for other tests.
        ModuleContext.stopModules();
    }

    @Test
    public void imageMemory() {
        MemoryEstimation estimation = MemoryEstimation.getInstance();
        // TYPE_INT_RGB is 4 bytes per pixel: 100 × 50 × 4 = 20,000. 3BYTE_BGR gives 15,000 and
        // BYTE_GRAY 5,000.
        assertEquals(100 * 50 * 4, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)));
        assertEquals(100 * 50 * 3, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_3BYTE_BGR)));
        assertEquals(100 * 50, estimation.estimateImageMemory(new BufferedImage(100, 50, BufferedImage.TYPE_BYTE_GRAY)));
    }
}
