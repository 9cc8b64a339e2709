package com.fr.base;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import javax.servlet.http.HttpServletRequest;

/**
 * The server's own names for formulas and templates, pushed first on every new calculator
 * (the server module registers it as the marked object "com.fr.stable.script.NameSpace").
 * The names that describe the server's address are read from the request that the current
 * thread answers, which the dispatcher binds with {@link #setCurrentRequest} while it answers it:
 * <ul>
 * <li>servletURL: context path and servlet path, e.g. "/webroot/ReportServer"</li>
 * <li>serverURL: scheme, host and port, e.g. "http://localhost:8075"</li>
 * <li>contextPath: the web application's context path, e.g. "/webroot"</li>
 * <li>sessionID: the report session the request opened or names</li>
 * </ul>
 * and, with or without a request, session_heart_beat (whether pages ping the server to keep
 * their session, always true) and lic_PROJECTNAME (the project name of a licence: empty, since
 * no licence is available).
 */
public class DefaultNameSpace implements NameSpace {

    public static final String SERVLET_URL = "servletURL";
    public static final String SERVER_URL = "serverURL";
    public static final String CONTEXT_PATH = "contextPath";
    public static final String SESSION_HEART_BEAT = "session_heart_beat";
    public static final String LIC_PROJECT_NAME = "lic_PROJECTNAME";
    /** The report session of the request: the one it opened (request attribute), else the one it names. */
    public static final String SESSION_ID = "sessionID";

    private static final DefaultNameSpace INSTANCE = new DefaultNameSpace();
    /**
     * Per thread, so concurrent requests each see their own address. A pooled thread keeps its
     * request until setCurrentRequest(null) removes it.
     */
    private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<HttpServletRequest>();

    private DefaultNameSpace() {
    }

    /**
     * @return the name space
     */
    public static DefaultNameSpace getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the request that the current thread answers; null unbinds it.
     *
     * @param request the request, or null when the thread has answered it
     */
    public static void setCurrentRequest(HttpServletRequest request) {
        if (request == null) {
            CURRENT_REQUEST.remove();
        } else {
            CURRENT_REQUEST.set(request);
        }
    }

    /**
     * @return the request the current thread answers, null outside a request
     */
    public static HttpServletRequest getCurrentRequest() {
        return CURRENT_REQUEST.get();
    }

    /**
     * The value of one of the names above, null for any other name, and null for the address
     * names when the thread answers no request.
     */
    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (!(name instanceof String)) {
            return null;
        }
        String key = (String) name;
        // These two names are answered before the request lookup, so they also work outside a
        // request. All names match regardless of case.
        if (SESSION_HEART_BEAT.equalsIgnoreCase(key)) {
            return Boolean.TRUE;
        }
        if (LIC_PROJECT_NAME.equalsIgnoreCase(key)) {
            return "";
        }
        HttpServletRequest request = CURRENT_REQUEST.get();
        if (request == null) {
            return null;
        }
        if (SERVLET_URL.equalsIgnoreCase(key)) {
            return request.getContextPath() + servletPath(request);
        }
        if (SERVER_URL.equalsIgnoreCase(key)) {
            return serverURL(request);
        }
        if (CONTEXT_PATH.equalsIgnoreCase(key)) {
            return request.getContextPath();
        }
        if (SESSION_ID.equalsIgnoreCase(key)) {
            // An attribute set while answering this request wins over the sessionID parameter the
            // page sent.
            Object opened = request.getAttribute(SESSION_ID);
            return opened != null ? opened : request.getParameter(SESSION_ID);
        }
        return null;
    }

    /**
     * The servlet's path: the one the request came in by, else the configured mapping.
     */
    private static String servletPath(HttpServletRequest request) {
        String path = request.getServletPath();
        if (path != null && path.length() > 0) {
            return path;
        }
        return "/" + ConfigManager.getInstance().getServletMapping();
    }

    private static String serverURL(HttpServletRequest request) {
        String scheme = request.getScheme();
        int port = request.getServerPort();
        StringBuilder sb = new StringBuilder();
        sb.append(scheme).append("://").append(request.getServerName());
        boolean defaultPort = ("http".equalsIgnoreCase(scheme) && port == 80)
                || ("https".equalsIgnoreCase(scheme) && port == 443);
        if (port > 0 && !defaultPort) {
            sb.append(':').append(port);
        }
        return sb.toString();
    }
}
