package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONException;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.html.Tag;
import com.fr.web.attr.ReportWebAttr;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of the report page's template (/com/fr/web/core/page.html).
 */
public final class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * The page's values for a session in the mode of the session's actor.
     *
     * @param req     the request
     * @param session the session
     * @return the values by placeholder name
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSessionIDInfor session) {
        // A session that is not a ReportSession has no actor, so its page gets no "rtype",
        // "rtype_js" or "config".
        Actor actor = session instanceof ReportSession ? ((ReportSession) session).getActor() : null;
        return context4PageTpl(req, session, actor);
    }

    /**
     * The page's values for a session in the mode of an actor: "charset", "__title__",
     * "sessionID", the template's style sheets and scripts ("css_imports", "js_imports" as HTML),
     * and the actor's mode ("rtype"), script ("rtype_js") and panel configuration ("config").
     *
     * @param req     the request
     * @param session the session
     * @param actor   the mode, null for none
     * @return the values by placeholder name
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSessionIDInfor session, Actor actor) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("charset", ConfigManager.getInstance().getServerCharset());
        map.put("__title__", session.getWebTitle());
        map.put("sessionID", session.getSessionID());
        ReportWebAttr attr = session.getContextBook().getReportWebAttr();
        StringBuilder css = new StringBuilder();
        StringBuilder js = new StringBuilder();
        // A book without web attributes leaves both import lists empty, but the "css_imports" and
        // "js_imports" keys are still put, so the template always finds them.
        for (int i = 0; attr != null && i < attr.getCSSImportCount(); i++) {
            css.append(new Tag("link").attr("rel", "stylesheet").attr("type", "text/css").attr("href", attr.getCSSImport(i)).toHtml());
        }
        for (int i = 0; attr != null && i < attr.getJSImportCount(); i++) {
            js.append(new Tag("script").attr("type", "text/javascript").attr("src", attr.getJSImport(i)).toHtml());
        }
        map.put("css_imports", css.toString());
        map.put("js_imports", js.toString());
        // Without an actor only the common values are put; the page then has no mode script or
        // panel.
        if (actor != null) {
            map.put("rtype", actor.panelType());
            map.put("rtype_js", BaseUtils.readResourceAsString(actor.mainJavaScriptPath()));
            // A JSON failure drops only "config"; the mode and its script are still in the map.
            try {
                map.put("config", actor.panelConfig(new ReportRepositoryDeal(req, session)));
            } catch (JSONException e) {
                FRLogger.getLogger().error("No panel configuration: " + e.getMessage(), e);
            }
        }
        return map;
    }
}
