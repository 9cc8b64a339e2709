/*
 * Starts one embedded server and one loopback SMTP server for all tests, over a temporary web root
 * holding a saved template, saved mail settings, a user list and a plug-in built at run time.
 * Every file is written before the server is started. Each test then reaches the servlet only
 * through HTTP. Mail is sent after signing in with a session cookie. The plug-in's op and page
 * mode are requested, and the merged script bundle is fetched.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.fs.FSModule;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.internet.MimeMessage;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The report servlet in an embedded Jetty over a web root whose WEB-INF holds the mail settings
 * saved in config.xml and a plug-in jar (built here from classes compiled into a temporary
 * folder, so the test's class path does not have them) whose classes extra.xml and report.xml
 * name: mail sent through op=fr_email by a signed-in user reaches a loopback SMTP server, the plug-in's service
 * answers its op, the plug-in's actor opens its mode and the plug-in's script joins the page's.
 */
public class ServerSettingsTest {

    private static GreenMail smtp;
    private static JettyTestServer server;

    /**
     * Finds a free port by binding port 0 and closing the socket, so the same number can be given
     * to both GreenMail and the saved mail settings.
     */
    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
        smtp.start();
        // Gives the SMTP server an account with password secret, the password the saved settings
        // use.
        smtp.setUser("report@example.org", "report@example.org", "secret");

        File root = Files.createTempDirectory("webroot").toFile();
        File webInf = new File(root, "WEB-INF");
        File reportlets = new File(webInf, "reportlets");
        reportlets.mkdirs();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
        book.addReport("sheet1", sheet);
        // The template's one cell, Hello in A1, is what pluginJarSuppliesServiceAndActor later
        // finds in the rendered page.
        try (OutputStream out = new FileOutputStream(new File(reportlets, "hello.cpt"))) {
            book.export(out);
        }

        // the mail settings saved in config.xml, then changed in memory: the server must read them back
        FRContext.setCurrentEnv(LocalEnv.createEnv(webInf.getPath()));
        EmailManager mail = EmailManager.getInstance();
        mail.setMailHost("127.0.0.1");
        mail.setPort(String.valueOf(port));
        mail.setUser("report");
        mail.setPassword("secret");
        mail.setFromEmailAddress("report@example.org");
        // Writing the config resource saves the mail settings set above into the web root; the
        // write must succeed, or the server would have nothing to read.
        assertTrue(FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance()));
        mail.setMailHost("unset.invalid");
        mail.setPort("1");
        FRContext.setCurrentEnv(null);

        File plugin = new File(webInf, "plugins/demo");
        plugin.mkdirs();
        // The descriptor gives the plug-in the id demo and marks it active.
        Files.write(new File(plugin, "plugin.xml").toPath(),
                "<plugin><id>demo</id><active>true</active></plugin>".getBytes(StandardCharsets.UTF_8));
        buildPluginJar(new File(plugin, "demo.jar"));
        File resources = new File(webInf, "resources");
        // The shipped user list is copied so the guest sign-in in sendsMailWithSavedSettings has
        // an account to match.
        Files.copy(Paths.get("src/main/webapp/WEB-INF/resources", FSModule.USERS_FILE), new File(resources, FSModule.USERS_FILE).toPath());
        // extra.xml names the plug-in's web service and script handler, and report.xml names its
        // page actor; these class names must match the classes compiled in buildPluginJar.
        Files.write(new File(resources, "extra.xml").toPath(), ("<ExtraClassManager>"
                + "<WebService class=\"demo.HelloService\"/><JavaScriptFileHandler class=\"demo.DemoScripts\"/>"
                + "</ExtraClassManager>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(resources, "report.xml").toPath(), ("<ExtraReportClassManager>"
                + "<WebActor class=\"demo.DemoActor\"/></ExtraReportClassManager>").getBytes(StandardCharsets.UTF_8));

        server = JettyTestServer.start(new ReportServlet(), "/webroot", "/ReportServer", root);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The finally block clears the environment and stops SMTP even when stopping Jetty throws.
        try {
            if (server != null) {
                server.stop();
            }
        } finally {
            FRContext.setCurrentEnv(null);
            smtp.stop();
        }
    }

    @Test
    public void sendsMailWithSavedSettings() throws Exception {
        String base = server.url("/webroot/ReportServer");
        String send = base + "?op=fr_email&cmd=email_send&to=boss@example.org&subject=Sales&content=See%20the%20report";
        // only a signed-in request sends
        JettyTestServer.get(send, 401);
        // A cookie manager keeps the session cookie set at sign-in so the next request counts as
        // signed in; it is reset in finally so no later request carries it.
        CookieHandler.setDefault(new CookieManager());
        JSONObject answer;
        try {
            JettyTestServer.get(base + "?op=fs_mobile&cmd=login&fr_username=guest&fr_password=guest", 200);
            answer = new JSONObject(JettyTestServer.get(send, 200));
        } finally {
            CookieHandler.setDefault(null);
        }
        assertTrue(answer.toString(), answer.getBoolean("success"));
        MimeMessage[] got = smtp.getReceivedMessages();
        // Exactly one mail, since the unsigned request above was refused before anything was sent.
        assertEquals(1, got.length);
        assertEquals("Sales", got[0].getSubject());
    }

    @Test
    public void pluginJarSuppliesServiceAndActor() throws Exception {
        String base = server.url("/webroot/ReportServer");
        // The plug-in service answers its own op with the text it prints.
        assertEquals("hello from the plug-in", JettyTestServer.get(base + "?op=demo_hello", 200));
        // op=demo picks the plug-in actor's panel type; the page it returns names that type and
        // carries a numeric session ID.
        String loading = JettyTestServer.get(base + "?reportlet=hello.cpt&op=demo", 200);
        assertTrue(loading, loading.contains("rtype: \"demo\""));
        Matcher m = Pattern.compile("sessionID: \"([0-9]+)\"").matcher(loading);
        assertTrue(loading, m.find());
        // Page 1 of that session renders the template's Hello cell.
        assertTrue(JettyTestServer.get(base + "?op=fr_page&cmd=page_content&pn=1&sessionID=" + m.group(1), 200)
                .contains(">Hello<"));
    }

    @Test
    public void pageScriptsStartWithJQueryAndJoinPluginScript() throws Exception {
        // the script bundle is built once per class loader; this server's modules named the plug-in's script
        ResourceHelper.setNoReplaceJS(null);
        // Clearing the cache makes this request build the bundle from this server's modules.
        ResourceHelper.clearJsCache();
        String js = JettyTestServer.get(server.url("/webroot/ReportServer") + "?op=resource&resource=finereport.js", 200);
        // The bundle begins with the jQuery 3 banner and also includes the plug-in's demo.js.
        assertTrue(js.trim().startsWith("/*!\n * jQuery JavaScript Library v3."));
        assertTrue(js.contains("var demoPluginScript = 1;"));
    }

    /**
     * Compiles a service, an actor and a script handler into a temporary folder and puts them with
     * the handler's script in a jar.
     */
    private static void buildPluginJar(File jar) throws Exception {
        // Sources go under a demo folder to match their package; compiled classes land beside
        // them, since -d points at the same source root.
        File src = Files.createTempDirectory("plugin-src").toFile();
        File pkg = new File(src, "demo");
        pkg.mkdirs();
        File service = new File(pkg, "HelloService.java");
        Files.write(service.toPath(), ("package demo;\n"
                + "public class HelloService extends com.fr.stable.fun.impl.NoSessionIDService {\n"
                + "    public String actionOP() { return \"demo_hello\"; }\n"
                + "    public void process(javax.servlet.http.HttpServletRequest req,"
                + " javax.servlet.http.HttpServletResponse res, String sessionID) throws Exception {\n"
                + "        com.fr.web.utils.WebUtils.printAsString(res, \"hello from the plug-in\");\n"
                + "    }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        File actor = new File(pkg, "DemoActor.java");
        Files.write(actor.toPath(), ("package demo;\n"
                + "public class DemoActor extends com.fr.stable.PageActor {\n"
                + "    public String panelType() { return \"demo\"; }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        File scripts = new File(pkg, "DemoScripts.java");
        Files.write(scripts.toPath(), ("package demo;\n"
                + "public class DemoScripts implements com.fr.stable.fun.JavaScriptFileHandler {\n"
                + "    public String[] pathsForFiles() { return new String[]{\"/demo/demo.js\"}; }\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pkg, "demo.js").toPath(), "var demoPluginScript = 1;".getBytes(StandardCharsets.UTF_8));
        // javac gets the test's class path so the com.fr and servlet types resolve; run returns 0
        // only when compiling succeeded, and null streams mean the standard ones.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertEquals(0, javac.run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", src.getPath(),
                service.getPath(), actor.getPath(), scripts.getPath()));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Entries sit under demo/ so the class names match the package and demo.js is found at
            // the path /demo/demo.js that DemoScripts returns.
            for (String name : new String[]{"HelloService.class", "DemoActor.class", "DemoScripts.class", "demo.js"}) {
                out.putNextEntry(new JarEntry("demo/" + name));
                out.write(Files.readAllBytes(new File(pkg, name).toPath()));
                out.closeEntry();
            }
        }
    }
}
