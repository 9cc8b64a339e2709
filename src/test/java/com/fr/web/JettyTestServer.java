package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import javax.servlet.http.HttpServlet;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * An embedded Jetty on a free loopback port that serves one servlet (with HTTP sessions), and the
 * plain HTTP reads the web tests make against it.
 */
public final class JettyTestServer {

    private final Server server;
    private final ServerConnector connector;

    private JettyTestServer(Server server, ServerConnector connector) {
        this.server = server;
        this.connector = connector;
    }

    /**
     * Starts a server with the servlet at servletPath, initialised at start.
     *
     * @param contextPath  the context path, or null for the root context
     * @param resourceBase the web root, or null for none
     */
    public static JettyTestServer start(HttpServlet servlet, String contextPath, String servletPath, File resourceBase)
            throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to loopback only keeps the test server off other interfaces.
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port. The real one is only known from the connector
        // after start.
        connector.setPort(0);
        server.addConnector(connector);
        // SESSIONS gives the context HTTP sessions for the servlet's requests.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        if (contextPath != null) {
            context.setContextPath(contextPath);
        }
        if (resourceBase != null) {
            context.setResourceBase(resourceBase.getAbsolutePath());
        }
        ServletHolder holder = new ServletHolder(servlet);
        // Init order 0 initialises the servlet during start, so its module is up before the first
        // request and before start returns.
        holder.setInitOrder(0);
        context.addServlet(holder, servletPath);
        server.setHandler(context);
        server.start();
        return new JettyTestServer(server, connector);
    }

    /** The port the server listens on. */
    public int getPort() {
        // This is only meaningful after start, since the port is chosen then.
        return connector.getLocalPort();
    }

    /** The absolute URL of a path on this server, e.g. "/webroot/ReportServer". */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    /** Stops the server (and so destroys its servlet). */
    public void stop() throws Exception {
        server.stop();
    }

    /** GETs url, checks the status and answers the body as UTF-8 text when it is 200, else null. */
    public static String get(String url, int status) throws IOException {
        return get(url, null, status);
    }

    /** As {@link #get(String, int)}, sending the given User-Agent when not null. */
    public static String get(String url, String agent, int status) throws IOException {
        HttpURLConnection c = open(url, agent, status);
        // Bodies of non-200 answers are not read. For error statuses getInputStream would throw,
        // and a 204 has no body.
        return status == 200 ? new String(read(c), StandardCharsets.UTF_8) : null;
    }

    /** Opens url (with the User-Agent when not null) and checks the response status. */
    public static HttpURLConnection open(String url, String agent, int status) throws IOException {
        // The request is sent when the status is first asked for, not at openConnection.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (agent != null) {
            c.setRequestProperty("User-Agent", agent);
        }
        // A status other than the expected one fails the test here, before any body is read.
        assertEquals(status, c.getResponseCode());
        return c;
    }

    /** Reads the whole body of a response. */
    public static byte[] read(HttpURLConnection c) throws IOException {
        // try-with-resources closes the stream even when the read fails.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
