package com.fr.js;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The base of the hyperlinks of a chart's hot areas that act on charts (a pop-up chart, a linked
 * chart's refresh): the parameters they pass on, optionally with the parameters of the page's
 * request ("extend parameters"), as JSON or as a query path "&amp;name=value...".
 */
public abstract class ChartHyperlink extends AbstractJavaScript {

    private static final long serialVersionUID = 1L;
    /** Request parameters that address the server, not the report: never passed on. */
    private static final String[] NOT_PASSED = {"op", "cmd", "sessionID", "reportlet", "__pi__"};

    /**
     * On by default, and readXML also defaults to true when the attribute is missing.
     */
    private boolean extendParameters = true;

    /**
     * @return true when the link refreshes a related chart on the page, false for a pop-up
     */
    public abstract boolean isRealeted();

    /**
     * @return the chart command ("chartCMD") the page sends for this link
     */
    public abstract String getChartOpCmd();

    /**
     * The link as JSON for the chart's page script.
     *
     * @param data the request's page data
     * @return the JSON object
     * @throws JSONException when a value cannot be put
     */
    public abstract JSONObject createJSONObject(Repository data) throws JSONException;

    /**
     * The text as the content of a script string: quotes, backslashes and control characters
     * escaped.
     */
    protected static String escapeJS(String s) {
        // quote returns the text in double quotes; the substring drops them. E.g. a"b quotes to
        // "a\"b", which becomes a\"b.
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1);
    }

    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    /**
     * The parameters as a query path: "&amp;name=value" for each, values encoded (cjk encoding).
     *
     * @param data the request's page data
     * @return the path, empty when there are no parameters
     * @throws JSONException when a value cannot be put
     */
    public String createParaPath(Repository data) throws JSONException {
        JSONObject jo = new JSONObject();
        // Request parameters go in first, so the link's own parameters of the same name overwrite
        // them.
        putExtendParameters(data, jo, true);
        para2JSON(jo, true);
        StringBuilder sb = new StringBuilder();
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys are encoded here; values were already encoded when put, since encode is true.
            sb.append('&').append(CodeUtils.cjkEncode(key)).append('=').append(jo.get(key));
        }
        return sb.toString();
    }

    /**
     * Puts the parameters of the page's request (when extend parameters is on), except those
     * that address the server.
     *
     * @param data   the request's page data
     * @param jo     the object to fill
     * @param encode whether the values are cjk encoded
     * @throws JSONException when a value cannot be put
     */
    protected void putExtendParameters(Repository data, JSONObject jo, boolean encode) throws JSONException {
        // Nothing is passed when turned off or when there is no request.
        if (!extendParameters || data == null || data.getHttpServletRequest() == null) {
            return;
        }
        HttpServletRequest req = data.getHttpServletRequest();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (isPassed(name)) {
                // For a parameter with several values, getParameter gives the first one only.
                String value = req.getParameter(name);
                jo.put(name, encode ? CodeUtils.cjkEncode(value) : value);
            }
        }
    }

    private static boolean isPassed(String name) {
        for (int i = 0; i < NOT_PASSED.length; i++) {
            // Matched ignoring case, so "OP" or "SessionID" are held back too.
            if (NOT_PASSED[i].equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the link's own parameters; a formula gives its calculated result. They replace
     * request parameters of the same name.
     *
     * @param jo     the object to fill
     * @param encode whether the values are cjk encoded
     * @throws JSONException when a value cannot be put
     */
    protected void para2JSON(JSONObject jo, boolean encode) throws JSONException {
        ParameterProvider[] ps = getParameters();
        for (int i = 0; i < ps.length; i++) {
            Object value = ps[i].getValue();
            if (value instanceof Formula) {
                value = ((Formula) value).getResult();
            }
            // A null value, or a formula whose result is null, passes as empty text.
            String text = value == null ? "" : value.toString();
            jo.put(ps[i].getName(), encode ? CodeUtils.cjkEncode(text) : text);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // A document without this child leaves the field as it was, which is true on a new link.
        if (reader.isChildNode() && "ChartHyperlinkAttr".equals(reader.getTagName())) {
            extendParameters = reader.getAttrAsBoolean("extendParameters", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, even with the default true.
        writer.startTAG("ChartHyperlinkAttr").attr("extendParameters", extendParameters).end();
    }

    public boolean equals(Object o) {
        // super.equals returns false unless o has this exact class, so the cast only runs on a
        // ChartHyperlink.
        return super.equals(o) && ComparatorUtils.equals(((ChartHyperlink) o).extendParameters, extendParameters);
    }

    public int hashCode() {
        // extendParameters is left out, so links that equals calls equal still hash alike.
        return super.hashCode();
    }
}
