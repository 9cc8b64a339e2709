/*
 * Serves the bundled JavaScript and CSS named by a request's resource parameter, building each
 * from resource files and caching the result. Bundles are cached either in static buffers built
 * once or in the shared map keyed by path or URL plus locale; clearJsCache empties only the map.
 * The i18n script is regenerated only when the requested locale differs from the last one built.
 * It is spliced into the default script between the library and core bundles. Methods that touch
 * the static buffers are synchronized on the class.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.PluginLoader;
import com.fr.script.Calculator;
import com.fr.stable.bridge.Aggregate;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.Transmitter;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHelper {
    /**
     * Lazily built buffers: unnecessaryJS holds the library scripts, noReplaceJS the core
     * finereport.js files, and defaultCss the default stylesheet. Only noReplaceJS can be replaced
     * later, through setNoReplaceJS.
     */
    private static StringBuffer unnecessaryJS = null;
    private static StringBuffer noReplaceJS = null;
    private static StringBuffer defaultCss = null;
    /**
     * The rendered i18n script and the locale it was built for. A request with a different locale
     * rebuilds both.
     */
    private static StringBuffer i18nJS = null;
    public static Locale lastLocale;
    /**
     * Shared by JS and CSS entries, keyed by path or request URL together with locale; it is a
     * synchronized map also used from unsynchronized methods.
     */
    private static final Map<FileCacheKey, String> DEFAULT_JS_MAP = Collections.synchronizedMap(new HashMap<FileCacheKey, String>());

    /**
     * 清除js缓存。
     */
    public static void clearJsCache() {
        // Affects only map entries; the static buffers and the i18n script keep their content.
        DEFAULT_JS_MAP.clear();
    }

    /**
     * 设置无需替换的js内容
     * @param noReplaceJS js内容
     */
    public static synchronized void setNoReplaceJS(StringBuffer noReplaceJS) {
        // A new value is used only for default scripts built later. Entries already cached in the
        // map keep the old content until clearJsCache runs.
        ResourceHelper.noReplaceJS = noReplaceJS;
    }

    /**
     * 处理不能通过WAR获得方式得到的资源.web依赖的js库,css库.
     *
     * @param req  req
     * @param res  res
     * @throws Exception 异常
     */
    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource_v = WebUtils.getHTTPRequestParameter(req, "resource");
        // When __pre__ is set, it takes precedence over every named resource. The aggregate's
        // transmitter, if present, builds the output instead of plain concatenation.
        boolean isPre = WebUtils.getHTTPRequestBoolParameter(req, "__pre__");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        WebUtils.setResourceContentType(resource_v, res);

        //如果有预请求参数,则会直接拼接js
        if (isPre) {
            Aggregate aggregate = StableFactory.getJavaScriptAggregate(resource_v);
            Transmitter transmitter = aggregate.getTransmitter();
            String value = transmitter == null ?
                    contactArrayString(aggregate.getFiles()) :
                    transmitter.transmit(req, res, aggregate.getFiles());
            writeJS(res, value);
        } else if (ComparatorUtils.equals("finereport.js", resource_v)) {
            //js
            writer.write(ResourceHelper.createDefaultJs(req, WebUtils.getLocale(req)));

        } else if (ComparatorUtils.equals("finereport.css", resource_v)) {
            //css
            String defaultCss = createDefaultCss();

            writeCss(writer, defaultCss);

        } else if (ComparatorUtils.equals("toolbar.css", resource_v)) {
            //工具栏的css
            String toolbarCss = createToolbarCss(req);
            // A null result from the icon manager is written as an empty body.
            toolbarCss = toolbarCss == null ? "" : toolbarCss;

            writer.write(toolbarCss);

        } else if (ComparatorUtils.equals("i18n.js", resource_v)) {
            writer.write(createI18NJs(req, WebUtils.getLocale(req)));

        } else if (ComparatorUtils.equals("finereport.chart.js", resource_v)) {
            // Browsers that need canvas loading get the chart_ie file list instead of the standard
            // chart list.
            String[] chartStrings = Browser.resolve(req).shouldLoadCanvas() ?
                    StableFactory.getJavaScriptFiles("chart_ie") :
                    StableFactory.getJavaScriptFiles("finereport.chart.js");
            writeJS(res, contactArrayString(chartStrings));

        } else if (ComparatorUtils.equals("finereport.fs.js", resource_v)) {
            writeJS(res, contactArrayString(StableFactory.getJavaScriptFiles("finereport.fs.js")));

        } else if (ComparatorUtils.equals("finereport.fs.css", resource_v)) {
            writeCss(writer, contactArrayString(StableFactory.getStyleFiles("finereport.fs.css")));

        } else if (resource_v.toLowerCase().endsWith(".js")) {

            // The suffix tests come after every named bundle, so names like finereport.js never
            // reach this cached lookup. The test ignores case, so APP.JS also lands here.
            writeJS(res, createJavaScriptWithCache(resource_v, WebUtils.getLocale(req)));

        } else if (resource_v.toLowerCase().endsWith(".css")) {

            writeCss(writer, createStyleWithCache(resource_v, WebUtils.getLocale(req)));

        }
        // When no branch matched, nothing is written before the writer is closed.
        writer.flush();
        writer.close();
    }

    /**
     * The content depends only on the path, but the key includes the locale, so each locale keeps
     * its own copy of the same files.
     */
    private static String createJavaScriptWithCache(String filePath, Locale locale){
        FileCacheKey key = new FileCacheKey(filePath, locale);
        String content = DEFAULT_JS_MAP.get(key);
        if (content == null) {
            content = contactArrayString(StableFactory.getJavaScriptFiles(filePath));
            DEFAULT_JS_MAP.put(key, content);
        }
        return content;
    }

    /**
     * Uses the same lookup-then-fill pattern as createJavaScriptWithCache, over style files and in
     * the same map.
     */
    private static String createStyleWithCache(String filePath, Locale locale){
        FileCacheKey key = new FileCacheKey(filePath, locale);
        String content = DEFAULT_JS_MAP.get(key);
        if (content == null) {
            content = contactArrayString(StableFactory.getStyleFiles(filePath));
            DEFAULT_JS_MAP.put(key, content);
        }
        return content;
    }

    private static void writeJS(HttpServletResponse res, String value) throws IOException {
        // The content type carries the server charset; for example, a UTF-8 server charset gives
        // text/javascript;charset=UTF-8.
        String charset = ConfigManager.getInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(value);
        writer.flush();
        writer.close();

    }

    private static void writeCss(PrintWriter writer, String defaultCss) throws IOException {
        // Runs the CSS through the template engine, so placeholders in it are filled before
        // writing.
        TemplateUtils.dealWithTemplate(new StringReader(defaultCss), writer);

    }

    private synchronized static String createI18NJs(HttpServletRequest request, final Locale locale) throws Exception {
        StringBuffer jsSB = new StringBuffer();
        // The global FR settings are rendered fresh on each call, while the translations come from
        // the cached i18nJS. The two parts are joined with a semicolon.
        String borwserJS = TemplateUtils.render("if (window.FR == null) {window.FR = {};}$.extend(FR, {servletURL : '${servletURL}',"
                + "serverURL : '${serverURL}',"
                + "server : '${serverURL}${contextPath}',"
                + "PROJECTNAME:'${lic_PROJECTNAME}',"
                + "shouldSendHeartBeat : ${session_heart_beat}});", Calculator.createCalculator());

        jsSB.append(borwserJS).append(";");

        ensureI18n(locale);

        return jsSB.append(i18nJS).toString();
    }

    //当前局部国际化js对于各个请求都是一样的, 只有locale 不一样的时候才需要重复生成.
    private synchronized static void ensureI18n(Locale locale) {
        // Rebuilds only when nothing is built yet or the locale changed, so requests that
        // alternate between locales rebuild on every switch.
        if (i18nJS == null || lastLocale == null || !ComparatorUtils.equals(lastLocale, locale)) {
            JSONObject i18nJsonObj = new JSONObject();
            String[] localeFiles = StableFactory.getLocaleFiles();
            // Keys from later locale files overwrite equal keys from earlier ones, because all
            // files share one JSON object.
            for (String fileName : localeFiles) {
                ResourceBundle resource = null;
                try {
                    resource = ResourceBundle.getBundle(
                            fileName,
                            locale,
                            PluginLoader.getClassLoader());
                } catch (Exception e) {
                    // A bundle that fails to load for the locale is retried with Locale.US. If
                    // that also fails, the file contributes no keys.
                    try {
                        resource = ResourceBundle.getBundle(
                                fileName,
                                Locale.US,
                                PluginLoader.getClassLoader());
                        FRLogger.getLogger().error("No suitable international properties file, use EN_US to replace!");
                    } catch (Exception ex) {
                        FRLogger.getLogger().error("No suitable international properties file");
                    }
                }
                if (resource != null) {
                    Enumeration e = resource.getKeys();
                    while (e.hasMoreElements()) {
                        String key = (String) e.nextElement();
                        try {
                            i18nJsonObj.put(key, resource.getString(key));
                        } catch (JSONException ex) {
                            FRLogger.getLogger().error(ex.getMessage(), ex);
                        }
                    }
                }
            }
            Map tplParaMap = new HashMap();
            tplParaMap.put("i18n_props", i18nJsonObj);
            try {
                i18nJS = new StringBuffer().append(TemplateUtils.renderTemplate("/com/fr/web/core/js/i18n4properties.js",
                        tplParaMap));
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            lastLocale = locale;
        }
    }

    public synchronized static String createDefaultJs(HttpServletRequest request, Locale locale) throws Exception {
        if (unnecessaryJS == null) {
            String[] jsStrings = new String[]{"/com/fr/web/underscore.js",
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/third/jquery.hotkeys.js",
                    "/com/fr/web/core/js/third/jquery.draggable.js",
                    "/com/fr/web/core/js/third/jquery.droppable.js",
                    "/com/fr/web/core/js/third/jquery.resizable.js",
                    "/com/fr/web/core/js/third/jquery.sortable.js"};
            unnecessaryJS = new StringBuffer().append(customAndContactJs(jsStrings)).append("\n");
        }

        if (noReplaceJS == null) {
            String[] javaScriptFiles = StableFactory.getJavaScriptFiles("finereport.js");
            noReplaceJS = new StringBuffer().append(customAndContactJs(javaScriptFiles));
        }
        // The key is the full request URL plus locale, so the same locale reached through another
        // URL gets its own entry. The result holds, in order: library scripts, a newline, the i18n
        // script, then the core files.
        FileCacheKey key = new FileCacheKey(request.getRequestURL().toString(), locale);
        String js = DEFAULT_JS_MAP.get(key);
        if (js == null) {
            js = new StringBuffer().append(unnecessaryJS).append(createI18NJs(request, locale)).append(noReplaceJS).toString();
            DEFAULT_JS_MAP.put(key, js);
        }
        return js;
    }

    /**
     * Joins resources with a newline between items and none after the last, so three paths give
     * two separators. An empty array yields an empty string.
     */
    private static String customAndContactJs(String[] jsPaths) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jsPaths.length; i++) {
            sb.append(BaseUtils.readResourceAsString(jsPaths[i]));
            if (i < jsPaths.length - 1) {
                sb.append('\n');
            }
        }

        return sb.toString();
    }

    /**
     * Built once and kept for the life of the process; nothing in this class resets it, including
     * clearJsCache.
     */
    public synchronized static String createDefaultCss() throws Exception {
        if (defaultCss != null) {
            return defaultCss.toString();
        }

        // css
        String[] styleFiles = StableFactory.getStyleFiles("finereport.css");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < styleFiles.length; i++) {
            sb.append(BaseUtils.readResourceAsString(styleFiles[i]));
            if (i < styleFiles.length - 1) {
                sb.append("\n");
            }
        }
        defaultCss = sb;

        return defaultCss.toString();
    }

    private static String createToolbarCss(HttpServletRequest req) {
        // The icon manager builds the toolbar CSS from this servlet URL and the resolved browser.
        return IconManager.getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

    private static String contactArrayString(String[] stringArr) {
        // Unlike customAndContactJs, this delegates reading and joining to IOUtils.concatFiles
        // with a newline separator.
        return IOUtils.concatFiles(stringArr, '\n');
    }


}
