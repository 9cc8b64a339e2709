/*
 * Serves op=resource requests through ReportDispatcher in an embedded Jetty. The test registers a
 * namespace, a locale file and a two-file script bundle, then fetches the bundle, the toolbar
 * style sheet and the PNG icon it links to. It then fetches the locale script, which carries the
 * servlet URL and the registered texts. A request without a resource gets 400. The namespace is
 * registered globally, so the finally block clears it.
 */
package com.fr.web;

import com.fr.base.DefaultNameSpace;
import com.fr.base.IconManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import com.fr.web.core.ReportDispatcher;
import org.junit.Test;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * op=resource in an embedded Jetty: a registered script bundle, the toolbar style sheet and the
 * icon image it points at, the locale texts with the server's names, and a request that names
 * no resource.
 */
public class ResourceHelperTest {

    /** The servlet hands every request to the dispatcher, as the report servlet does. */
    public static class DispatchServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            // Only GET is handled; the dispatcher picks the resource from the op and resource
            // parameters.
            ReportDispatcher.dealWithRequest(req, res);
        }
    }

    @Test
    public void servesRegisteredResources() throws Exception {
        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());
        StableFactory.registerLocaleFile(new String[]{"com/fr/web/restest/texts"});
        StableFactory.registerJavaScriptFiles("restest.js", new String[]{"/com/fr/web/restest/a.js", "/com/fr/web/restest/b.js"});
        JettyTestServer server = JettyTestServer.start(new DispatchServlet(), "/webroot", "/ReportServer", null);
        try {
            String base = server.url("/webroot/ReportServer?op=resource");
            HttpURLConnection c = open(base + "&resource=restest.js", 200);
            assertTrue(c.getContentType(), c.getContentType().startsWith("text/javascript"));
            assertEquals("var a = 1;\nvar b = 2;", new String(read(c), StandardCharsets.UTF_8));

            c = open(base + "&resource=toolbar.css", 200);
            // The context path plus servlet path plus the icon's path, the same URL the style
            // sheet must contain.
            String imageURL = "/webroot/ReportServer?op=resource&resource=" + IconManager.EXPORT.getPath();
            // The style sheet holds one rule per icon, named after the icon, with the image as a
            // non-repeating background.
            assertEquals("." + IconManager.EXPORT.getName() + "{background-image:url(" + imageURL + ");background-repeat:no-repeat;}\n",
                    new String(read(c), StandardCharsets.UTF_8));
            c = open(server.url(imageURL), 200);
            assertEquals("image/png", c.getContentType());
            byte[] png = read(c);
            // Bytes 1 to 3 of the PNG signature spell "PNG".
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
            // old IE draws the icon through the alpha filter
            assertTrue(IconManager.getIconManager().getCssFile("/s", Browser.resolve("Mozilla/4.0 (compatible; MSIE 6.0)"))
                    .contains("AlphaImageLoader(src='/s?op=resource&resource="));

            c = open(base + "&resource=i18n.js", 200);
            String i18n = new String(read(c), StandardCharsets.UTF_8);
            assertTrue(i18n, i18n.startsWith("if (window.FR == null) {window.FR = {};}$.extend(FR, {servletURL : '/webroot/ReportServer',"));
            // "Hi" comes from the registered locale file under the key "Hello".
            assertTrue(i18n, i18n.contains("FR.i18n = {") && i18n.contains("\"Hello\":\"Hi\""));

            // No resource parameter gives 400.
            open(base, 400);
        } finally {
            server.stop();
            StableFactory.registerMarkedObject(NameSpace.class.getName(), null);
        }
    }

    private static HttpURLConnection open(String url, int status) throws IOException {
        return JettyTestServer.open(url, null, status);
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        return JettyTestServer.read(c);
    }
}
