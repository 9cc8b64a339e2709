package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.data.DefaultRequestParameterHandler;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for the web services: request parameters, the writer of an answer, filled page
 * templates, the servlet's URL, the locale and the device of a request.
 */
public class WebUtils {

    /** The request parameter that carries parameters as a JSON object. */
    public static final String JSON_PARAMETERS = DefaultRequestParameterHandler.JSON_PARAMETERS;
    /** The request attribute that holds the request body, as bytes, when it has been read. */
    public static final String INPUT_STREAM = DefaultRequestParameterHandler.INPUT_STREAM;

    private WebUtils() {
    }

    // ---- request parameters

    /**
     * The value of a parameter of the request. It is looked for, in turn, among the request's
     * parameters, its attributes, the JSON object of the parameter "__parameters__", the
     * attributes of its HTTP session, then the same with the name in its CJK-encoded form, and
     * last in the request body. A plug-in's {@link RequestParameterHandler} (extra.xml) replaces
     * the default places. The value found is decoded (CJK and script escapes, then URL
     * decoding as UTF-8).
     *
     * @param request the request
     * @param key     the parameter's name
     * @return the value, null when no place has it
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String key) {
        // The handler is looked up on every call, so a plug-in handler registered later still
        // takes effect.
        RequestParameterHandler handler = parameterHandler();
        // The order of the places below is their precedence. A request parameter beats an
        // attribute of the same name, which beats the JSON parameters and then the session.
        Object value = handler.getParameterFromRequest(request, key);
        if (value == null) {
            value = handler.getParameterFromAttribute(request, key);
        }
        if (value == null) {
            value = handler.getParameterFromJSONParameters(request, key);
        }
        if (value == null) {
            value = handler.getParameterFromSession(request, key);
        }
        // The CJK-encoded name is tried in the request, the attributes and the session, but not in
        // the JSON parameters.
        if (value == null) {
            String encoded = CodeUtils.cjkEncode(key);
            value = handler.getParameterFromRequest(request, encoded);
            if (value == null) {
                value = handler.getParameterFromAttribute(request, encoded);
            }
            if (value == null) {
                value = handler.getParameterFromSession(request, encoded);
            }
        }
        if (value == null) {
            // The body is searched last, and only with the plain name.
            value = handler.getParameterFromRequestInputStream(request, key);
        }
        return decode(value);
    }

    /**
     * @param request the request
     * @param key     the parameter's name
     * @return whether the parameter's value is "true" (case ignored)
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest request, String key) {
        // Boolean.valueOf gives false for null, so a missing parameter reads as false.
        return Boolean.valueOf(getHTTPRequestParameter(request, key));
    }

    private static RequestParameterHandler parameterHandler() {
        // With no extra class manager, or one with no handler, the default handler is used.
        ExtraClassManagerProvider extra = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        RequestParameterHandler handler = extra == null ? null : extra.getRequestParameterHandler();
        return handler == null ? DefaultRequestParameterHandler.getInstance() : handler;
    }

    private static String decode(Object value) {
        if (value == null) {
            return null;
        }
        // CJK and script escapes are undone first, then URL escapes. The URL step also turns "+"
        // into a space and "%41" into "A".
        String text = CodeUtils.decodeText(GeneralUtils.objectToString(value));
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            // a '%' that starts no escape: the text is already plain
            return text;
        }
    }

    // ---- answers

    /**
     * A writer of the answer in the server's charset ({@link ConfigManager#getServerCharset()}).
     *
     * @param res the response
     * @return the writer
     * @throws IOException when the response's stream cannot be had
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ConfigManager.getInstance().getServerCharset());
    }

    /**
     * A writer of the answer in a charset. The response's content type is set to HTML in that
     * charset when none is set, and the charset is added to one set without it.
     *
     * @param res     the response
     * @param charset the charset's name
     * @return the writer
     * @throws IOException when the response's stream cannot be had
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        try {
            // A charset already in the content type is left alone, even when it differs from the
            // one the writer uses.
            String type = res.getContentType();
            if (StringUtils.isBlank(type)) {
                res.setContentType("text/html;charset=" + charset);
            } else if (type.indexOf("charset=") < 0) {
                res.setContentType(type + ";charset=" + charset);
            }
            // The response's encoding is set to match the writer's, so the declared charset and
            // the bytes written agree.
            res.setCharacterEncoding(charset);
            return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage());
            // When the charset is unknown to the JVM, the writer falls back to UTF-8.
            return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Sets the content type of an answer that serves a resource, by the resource's name: script
     * for .js, style sheet for .css, HTML otherwise; in the server's charset.
     *
     * @param resource the resource's name, e.g. "i18n.js"
     * @param res      the response
     */
    public static void setResourceContentType(String resource, HttpServletResponse res) {
        String charset = ConfigManager.getInstance().getServerCharset();
        // A null name becomes "", which is served as HTML.
        String name = resource == null ? "" : resource.toLowerCase(Locale.ENGLISH);
        String type;
        if (name.endsWith(".js")) {
            type = "text/javascript";
        } else if (name.endsWith(".css")) {
            type = "text/css";
        } else {
            type = "text/html";
        }
        res.setContentType(type + ";charset=" + charset);
    }

    /**
     * Writes a text as the whole answer, as plain text in the server's charset.
     *
     * @param res  the response
     * @param text the text; null writes nothing
     * @throws IOException when writing fails
     */
    public static void printAsString(HttpServletResponse res, String text) throws IOException {
        // The type is set with a charset first, so createPrintWriter finds one and does not change
        // it.
        res.setContentType("text/plain;charset=" + ConfigManager.getInstance().getServerCharset());
        PrintWriter writer = createPrintWriter(res);
        if (text != null) {
            writer.write(text);
        }
        writer.flush();
        // Closing the writer closes the response's stream; nothing more can be written to the
        // answer after this.
        writer.close();
    }

    /**
     * Fills a page template from the class path with a map (and the server's names, such as
     * ${servletURL}) and writes it as the answer.
     *
     * @param templatePath the template's resource path, e.g. "/com/fr/web/core/page.html"
     * @param response     the response
     * @param dataMap      values by placeholder name
     * @throws IOException when the template cannot be read or the answer written
     */
    public static void writeOutTemplate(String templatePath, HttpServletResponse response, Map dataMap) throws IOException {
        PrintWriter writer = createPrintWriter(response);
        TemplateUtils.dealWithTemplate(templatePath, writer, dataMap);
        writer.flush();
        // Closing the writer closes the response's stream, as in printAsString.
        writer.close();
    }

    // ---- about the request

    /**
     * The servlet's URL under the server: the context path and the path the request came in by,
     * or the configured servlet mapping when the request has no servlet path.
     *
     * @param request the request
     * @return e.g. "/webroot/ReportServer"
     */
    public static String createServletURL(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        if (StringUtils.isEmpty(servletPath)) {
            servletPath = "/" + ConfigManager.getInstance().getServletMapping();
        }
        return request.getContextPath() + servletPath;
    }

    /**
     * The locale to answer a request in: the one its browser asks for, else the server's.
     *
     * @param request the request, may be null
     * @return the locale
     */
    public static Locale getLocale(HttpServletRequest request) {
        // request.getLocale() gives the server's default locale when there is no Accept-Language
        // header. Checking the header first lets the configured locale win in that case.
        Locale locale = request == null || request.getHeader("Accept-Language") == null ? null : request.getLocale();
        return locale == null ? GeneralContext.getLocale() : locale;
    }

    /**
     * The device a request comes from, read from its User-Agent header.
     *
     * @param request the request
     * @return the device; PC when the agent is none of the known mobile ones
     */
    public static Device getDevice(HttpServletRequest request) {
        String agent = request == null ? null : request.getHeader("User-Agent");
        if (agent == null) {
            return Device.PC;
        }
        String a = agent.toLowerCase(Locale.ENGLISH);
        // The first match wins, so the order matters: an agent naming both "ipad" and "android"
        // counts as IPAD.
        if (a.contains("ipad")) {
            return Device.IPAD;
        }
        if (a.contains("iphone") || a.contains("ipod")) {
            return Device.IPHONE;
        }
        if (a.contains("android")) {
            return Device.ANDROID;
        }
        return Device.PC;
    }
}
