package com.fr.web.core;

import com.fr.base.DefaultNameSpace;
import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.web.Weblet;
import com.fr.web.core.service.AttachService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each request of the servlet to the service of its op (the request parameter "op"); a
 * request whose op no service answers but that names a weblet (a template with "reportlet")
 * opens a session on it ({@link WebletFactory}).
 * The modules register their services when they start; the services that plug-ins list in
 * extra.xml answer too. While a request is answered it is bound to the thread, so that the
 * server's names (servletURL, serverURL, contextPath) can be read from it
 * ({@link DefaultNameSpace}).
 */
public class ReportDispatcher {

    /** The request parameter that names the service. */
    public static final String OP = "op";
    /** The request parameter that carries the report session's id. */
    public static final String SESSION_ID = "sessionID";

    /** Services by op; a service registered for an op already taken replaces the earlier one. */
    private static final Map<String, Service> SERVICES = new LinkedHashMap<String, Service>();

    static {
        // the page's scripts, style sheets, icons and kept images are served whatever modules have started
        registerGroupService(new Service[]{new ResourceService(),
                new AttachService()});
    }

    private ReportDispatcher() {
    }

    /**
     * Registers services, each under its op. A service whose op is registered already replaces
     * the earlier one, so registering the same group again adds nothing.
     *
     * @param services the services; null entries are skipped
     */
    public static void registerGroupService(Service[] services) {
        if (services == null) {
            return;
        }
        synchronized (SERVICES) {
            for (Service service : services) {
                // A service with a blank op is skipped because getService never looks one up.
                if (service != null && StringUtils.isNotBlank(service.actionOP())) {
                    SERVICES.put(service.actionOP(), service);
                }
            }
        }
    }

    /**
     * The service that answers an op: a registered one, else one of the plug-ins' services.
     *
     * @param op the op
     * @return the service, null when none answers it
     */
    private static Service getService(String op) {
        if (StringUtils.isBlank(op)) {
            return null;
        }
        // The lock covers only the registered map. A registered service wins over a plug-in
        // service with the same op.
        synchronized (SERVICES) {
            Service service = SERVICES.get(op);
            if (service != null) {
                return service;
            }
        }
        // The plug-ins' list is scanned on each request whose op is not registered, and the first
        // match wins.
        for (Service service : ExtraClassManager.getInstance().getServices()) {
            if (service != null && op.equals(service.actionOP())) {
                return service;
            }
        }
        return null;
    }

    /**
     * Answers a request with the service of its op, passing the session id that the request
     * carries (parameter "sessionID", may be null). A request without op or with an op that no
     * service answers gets the error status 400 (bad request); a feature that the licence does
     * not support gives 403 (forbidden); any other failure of the service gives 500 with the
     * failure logged.
     *
     * @param req the request
     * @param res the response
     * @throws java.io.IOException when the error status cannot be sent
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // The request bound before this one is put back in the finally, even when the service
        // throws. The thread is therefore left bound as it was found.
        HttpServletRequest previous = DefaultNameSpace.getCurrentRequest();
        DefaultNameSpace.setCurrentRequest(req);
        try {
            String op = WebUtils.getHTTPRequestParameter(req, OP);
            Service service = getService(op);
            if (service == null) {
                // A weblet is tried only when no service answers, so a registered op always takes
                // precedence over a reportlet request.
                if (!dealWithWeblet(req, res)) {
                    sendError(res, HttpServletResponse.SC_BAD_REQUEST, StringUtils.isBlank(op) ? "No op" : "Unknown op: " + op);
                }
                return;
            }
            String sessionID = WebUtils.getHTTPRequestParameter(req, SESSION_ID);
            try {
                // A NoSessionIDService is not passed the op.
                if (service instanceof NoSessionIDService) {
                    ((NoSessionIDService) service).process(req, res, sessionID);
                } else {
                    service.process(req, res, op, sessionID);
                }
            } catch (RegistEditionException e) {
                FRLogger.getLogger().error(e.getMessage());
                sendError(res, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            } catch (Exception e) {
                FRLogger.getLogger().error("op " + op + " failed: " + e.getMessage(), e);
                sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
        } finally {
            DefaultNameSpace.setCurrentRequest(previous);
        }
    }

    /**
     * Answers a request that names a weblet (such as a template with "reportlet") with a new
     * session on it; a weblet that cannot be made gets 404 (not there) or 500.
     *
     * @return false when the request names no weblet
     */
    private static boolean dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        Weblet weblet;
        try {
            weblet = WebletFactory.createWebletByRequest(req);
        } catch (FileNotFoundException e) {
            sendError(res, HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            // true tells the caller the request is answered, so it does not add a 400 on top.
            return true;
        } catch (Exception e) {
            FRLogger.getLogger().error("No weblet: " + e.getMessage(), e);
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return true;
        }
        if (weblet == null) {
            // Only here does the caller go on to answer 400.
            return false;
        }
        try {
            weblet.dealWithWeblet(req, res);
        } catch (RegistEditionException e) {
            FRLogger.getLogger().error(e.getMessage());
            sendError(res, HttpServletResponse.SC_FORBIDDEN, e.getMessage());
        } catch (Exception e) {
            FRLogger.getLogger().error("The weblet failed: " + e.getMessage(), e);
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
        return true;
    }

    /** Sends an error status unless the service has already begun its answer. */
    private static void sendError(HttpServletResponse res, int status, String message) throws IOException {
        // Once a response is committed, sendError throws IllegalStateException. Skipping it keeps
        // the partial answer, and the failure is already logged.
        if (!res.isCommitted()) {
            res.sendError(status, message);
        }
    }
}
