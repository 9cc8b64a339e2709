package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.FSModule;
import com.fr.web.JettyTestServer;
import com.fr.web.ReportServlet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mobile server code: a device signs in (FSMobileLoginAction), the QR code action makes the
 * PNG of the server address, and op=qrcode (registered by extra.xml) serves it; all through
 * the report servlet in an embedded Jetty, with the platform's stand-in (FSModule) and its users.
 */
public class FSMobileQRCodeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JettyTestServer server;
    private String base;
    private File resources;
    private String cookie;

    /** The report servlet over a WEB-INF with the shipped extra.xml and users of the sign-in stand-in. */
    @Before
    public void start() throws Exception {
        // The server root is the temporary folder, so mobile.xml and fsconfig.xml are written into
        // this resources folder, and each test starts without them.
        resources = tmp.newFolder("WEB-INF", "resources");
        // Copied from the source tree by a relative path, so the tests must run from the project
        // root.
        for (String name : new String[]{"extra.xml", FSModule.USERS_FILE}) {
            Files.copy(Paths.get("src/main/webapp/WEB-INF/resources", name), new File(resources, name).toPath());
        }
        server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", tmp.getRoot());
        base = server.url("/webroot/ReportServer?");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // The current env is static. Clearing it lets the next test's server set up its own over
        // its own folder.
        FRContext.setCurrentEnv(null);
    }

    /** A signed-in user with the mobile privilege makes the code; op=qrcode serves it as a PNG. */
    @Test
    public void qrCodeHoldsServerAddress() throws Exception {
        // A wrong password gets status 200 with a fail flag, not an error status.
        assertEquals("{\"fail\":true}", text(get("op=fs_mobile&cmd=login&fr_username=admin&fr_password=wrong"), 200));
        String login = text(get("op=fs_mobile&cmd=login&fr_username=admin&fr_password=admin"), 200);
        assertTrue(login, login.contains("\"homePageUrl\":\"/ReportServer?reportlet=hello.cpt\""));

        String url = "http://10.0.0.7:8075/webroot/ReportServer";
        // The address is sent with "?op=fs". The query is dropped: both the code and mobile.xml
        // hold the address without it.
        String id = text(get("op=fs_mobile&cmd=qrcode&serverName=" + enc("Sales server") + "&serverUrl=" + enc(url + "?op=fs")), 200);
        HttpURLConnection png = get("op=qrcode");
        assertEquals("image/png", png.getContentType());
        // The code holds the decoded payload, not the address as sent.
        assertEquals(payload("Sales server", url), decode(bytes(png, 200)));
        String saved = new String(Files.readAllBytes(new File(resources, "mobile.xml").toPath()), StandardCharsets.UTF_8);
        // The id the action returns is the imageID saved in mobile.xml.
        assertTrue(saved, saved.contains("imageID=\"" + id + "\"") && saved.contains("serverUrl=\"" + url + "\""));

        // an address too long for QR version 5: a larger code, drawn whole
        String longUrl = "http://reports.example.com:8075/webroot/ReportServer/with/a/rather/long/path/to/the/servlet/of/this/server";
        text(get("op=fs_mobile&cmd=qrcode&serverName=" + enc("Sales server") + "&serverUrl=" + enc(longUrl)), 200);
        byte[] big = bytes(get("op=qrcode"), 200);
        assertTrue(ImageIO.read(new ByteArrayInputStream(big)).getWidth() > 111);
        assertEquals(payload("Sales server", longUrl), decode(big));
    }

    /** No code yet: 404; without sign-in or without the mobile privilege: refused, nothing saved. */
    @Test
    public void refusals() throws Exception {
        // No code has been made yet, so op=qrcode answers 404.
        bytes(get("op=qrcode"), 404);
        // No sign-in yet: refused with 500.
        bytes(get("op=fs_mobile&cmd=qrcode&serverName=a&serverUrl=b"), 500);
        text(get("op=fs_mobile&cmd=login&fr_username=guest&fr_password=guest"), 200);
        // guest signs in but lacks the mobile privilege, so this is refused too.
        bytes(get("op=fs_mobile&cmd=qrcode&serverName=a&serverUrl=b"), 500);
        assertFalse(new File(resources, "mobile.xml").exists());
    }

    /** With device binding, the first device is bound; another one is refused and kept for approval. */
    @Test
    public void deviceBinding() throws Exception {
        FSConfig.getInstance().setMobileDeviceBinding(true);
        String first = "op=fs_mobile&cmd=login&fr_username=admin&fr_password=admin&devname=pad&macaddress=";
        assertTrue(text(get(first + "AA-01"), 200).contains("homePageUrl"));
        // The MAC address is compared ignoring case, so "aa-01" is the bound device.
        assertTrue(text(get(first + "aa-01"), 200).contains("homePageUrl"));
        assertEquals("{\"devunsupport\" : true}", text(get(first + "BB-02"), 200));
        // Asking again gets the same refusal. The device stays unapproved.
        assertEquals("{\"devunsupport\" : true}", text(get(first + "BB-02"), 200));
        String saved = new String(Files.readAllBytes(new File(resources, "fsconfig.xml").toPath()), StandardCharsets.UTF_8);
        // The bound device is saved as allowed, the other kept as not allowed for approval.
        assertTrue(saved, saved.contains("mac=\"AA-01\" name=\"pad\" allowed=\"true\"")
                && saved.contains("mac=\"BB-02\" name=\"pad\" allowed=\"false\""));
    }

    /** What the code must hold: the Base64 name, then the address with each char shifted +1/-1. */
    private static String payload(String name, String url) {
        StringBuilder sb = new StringBuilder(Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8))).append(',');
        for (int i = 0; i < url.length(); i++) {
            // Even positions go up one char, odd ones down one, so "http" becomes "isuo".
            sb.append((char) (url.charAt(i) + (i % 2 == 0 ? 1 : -1)));
        }
        return sb.toString();
    }

    /** Reads the PNG as a scanner would see it on a page: with white around it. */
    private static String decode(byte[] png) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        // A 20-pixel white margin on each side, so the reader finds the code even if the PNG has
        // no light border of its own.
        BufferedImage page = new BufferedImage(img.getWidth() + 40, img.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        g.drawImage(img, 20, 20, null);
        g.dispose();
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(page.getWidth(), page.getHeight(),
                page.getRGB(0, 0, page.getWidth(), page.getHeight(), null, 0, page.getWidth()))))).getText();
    }

    private HttpURLConnection get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + query).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // getHeaderField sends the request, so the cookie has to be set before it.
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) {
            // Only name=value is kept. Sent with later requests, it keeps the sign-in session.
            cookie = set.split(";")[0];
        }
        return c;
    }

    private static byte[] bytes(HttpURLConnection c, int status) throws Exception {
        assertEquals(status, c.getResponseCode());
        // A status of 400 or more has its body on the error stream, which may be null.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(out);
            }
            return out.toByteArray();
        }
    }

    private static String text(HttpURLConnection c, int status) throws Exception {
        return new String(bytes(c, status), StandardCharsets.UTF_8);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
