package com.fr.data;

import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.RequestParameterHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The default places of a request parameter, used when no plug-in (extra.xml) gives its own
 * {@link RequestParameterHandler}: the request's parameters, its attributes, the JSON object of
 * the parameter "__parameters__", the attributes of its HTTP session and the form-encoded body
 * kept under the request attribute "__inputstream__".
 */
public class DefaultRequestParameterHandler implements RequestParameterHandler {

    /** The request parameter that carries parameters as a JSON object. */
    public static final String JSON_PARAMETERS = "__parameters__";
    /** The request attribute that holds the request body, as bytes, when it has been read. */
    public static final String INPUT_STREAM = "__inputstream__";

    /**
     * One instance serves every request. It has no fields, so calls on many threads at once do not
     * interfere.
     */
    private static final DefaultRequestParameterHandler INSTANCE = new DefaultRequestParameterHandler();

    private DefaultRequestParameterHandler() {
    }

    /**
     * @return the shared handler (it keeps no state)
     */
    public static DefaultRequestParameterHandler getInstance() {
        return INSTANCE;
    }

    public Object getParameterFromRequest(HttpServletRequest req, String paraName) {
        return req.getParameter(paraName);
    }

    public Object getParameterFromAttribute(HttpServletRequest req, String paraName) {
        return req.getAttribute(paraName);
    }

    /**
     * The value of the name in the JSON object of the parameter "__parameters__"; a JSON null,
     * a missing name or a text that is no JSON object gives null (the last one is logged).
     */
    public Object getParameterFromJSONParameters(HttpServletRequest req, String paraName) {
        String json = req.getParameter(JSON_PARAMETERS);
        // A missing or blank parameter is answered with null without parsing or logging.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // An explicit JSON null gives null, the same as a missing name.
            return jo.has(paraName) && !jo.isNull(paraName) ? jo.get(paraName) : null;
        } catch (Exception e) {
            // The text is parsed again on every look-up, so a malformed text is logged each time
            // it is asked.
            FRLogger.getLogger().error("Bad " + JSON_PARAMETERS + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The attribute of the request's HTTP session; no session is opened for the look-up.
     */
    public Object getParameterFromSession(HttpServletRequest req, String paraName) {
        // false: a look-up must not create a session as a side effect.
        HttpSession session = req.getSession(false);
        return session == null ? null : session.getAttribute(paraName);
    }

    /**
     * Reads form-encoded name=value pairs from the body kept under "__inputstream__"; a body
     * that was not kept is not read here, so that it stays for the service. The value is given
     * as written (still URL-encoded); a name without "=" has the value "".
     */
    public Object getParameterFromRequestInputStream(HttpServletRequest req, String paraName) {
        Object body = req.getAttribute(INPUT_STREAM);
        // Only bytes stored under the attribute are read; the request's stream is never touched
        // here.
        if (!(body instanceof byte[])) {
            return null;
        }
        // The body is decoded as UTF-8 on every call. Example: a=1&b&c=x%20y gives "" for b and
        // "x%20y" for c.
        String text = new String((byte[]) body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            try {
                // Only the name is decoded, so "my%20name" matches "my name". The first matching
                // pair wins, and a bad escape ends the search with null.
                if (paraName.equals(URLDecoder.decode(name, "UTF-8"))) {
                    return eq < 0 ? "" : pair.substring(eq + 1);
                }
            } catch (Exception e) {
                // not a form-encoded body
                return null;
            }
        }
        return null;
    }
}
