/*
 * A chart hyperlink that opens another chart in a popup dialog, carrying the dialog title and the
 * chart collection to show. When it is rendered, actionJS and createJSONObject both store this
 * link object in ChartWebSource under the session ID. The store key is "ChartHyperlink__" plus a
 * per-instance ID, and a later "pop_chart" request can find the link by that sourceID. readXML and
 * writeXML round-trip the title and collection inside a PopChart element.
 */
package com.fr.chart.web;

import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.js.ChartHyperlink;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹出图表超链，携带图表集合用于在弹出框中显示图表。
 */
public class ChartHyperPoplink extends ChartHyperlink {

    private static final long serialVersionUID = 8024209654350751479L;
    private String chartDigTitle = "";
    private BaseChartCollection cc;

    /**
     * The field is transient, so it is null after deserialization and getSourceKey creates it
     * again. Dashes become underscores, so the key holds only hex digits and underscores.
     */
    private transient String ID = UUID.randomUUID().toString().replaceAll("-", "_");

    /**
     * Returns the same key on every call for one instance, so actionJS and createJSONObject
     * register this link under one sourceID.
     */
    private String getSourceKey() {
        if (ID == null) {
            ID = UUID.randomUUID().toString().replaceAll("-", "_");
        }
        return ID;
    }

    public void setChartDigTitle(String t) {
        chartDigTitle = t;
    }

    public String getChartDigTitle() {
        return chartDigTitle;
    }

    public String getChartOpCmd() {
        return "pop_chart";
    }

    /**
     * Popup links are not linked-chart links; ChartHyperRelateLink returns true here instead.
     */
    @Override
    public boolean isRealeted() {
        return false;
    }

    public void setChartCollection(BaseChartCollection cc1) {
        cc = cc1;
    }

    public BaseChartCollection getChartCollection() {
        return cc;
    }

    /**
     * Fills chartHyperlinkJS.tpl, read as GBK, with the command, sourceID, escaped parameter path
     * and success callback. If the parameter path fails, it is logged and the key is left out; if
     * the template fails, an empty script is returned.
     */
    protected String actionJS(Repository data) {

        Map map = new HashMap();
        map.put("ChartHyperlink_Value", this);
        String sourcheID = "ChartHyperlink__" + getSourceKey();
        ChartWebSource.putChartSource(data.getSessionID(), sourcheID, map);

        Map par = new HashMap();
        par.put("chartCMD", getChartOpCmd());
        par.put("sourceID", sourcheID);
        try {
            par.put("paraPath", escapeJS(this.createParaPath(data)));
        } catch (Exception ex) {
            FRLogger.getLogger().error("Error in Pop Chart Para");
        }
        // The callback hands the returned iframe script to FR.showIframeDialog.
        par.put("successFunction", getSuccessFunction(data));

        try {
            return TemplateUtils.renderParameter4Tpl(
                    TemplateUtils.readTemplate2String("/com/fr/chart/web/chartHyperlinkJS.tpl", "GBK"),
                    par);
        } catch (Exception ex) {
            FRLogger.getLogger().error("Error in HyperlinkJS.");
        }

        return "";
    }

    /**
     * 创建JSONObject
     *
     * @param data - 页面数据
     * @return json对象
     * @throws JSONException
     */
    public JSONObject createJSONObject(Repository data) throws JSONException {
        // Registers the link the same way actionJS does, but puts the parameters into the JSON
        // unescaped and adds the session ID for the client.
        JSONObject j = new JSONObject();
        j.put("chartCMD", getChartOpCmd());

        Map map = new HashMap();
        map.put("ChartHyperlink_Value", ChartHyperPoplink.this);
        String sourcheID = "ChartHyperlink__" + getSourceKey();
        ChartWebSource.putChartSource(data.getSessionID(), sourcheID, map);

        j.put("ChartHyperlink_ID", sourcheID);
        j.put("sessionid", data.getSessionID());
        j.put("parameters", this.createParaPath(data));
        j.put("type", "chartpop");

        return j;
    }

    private String getSuccessFunction(Repository data) {
        return "success:function(popIframeJS){(FR).showIframeDialog(popIframeJS)}";
    }

    /**
     * After the base class reads its part, only a PopChart child is handled. Its title defaults to
     * empty, and a nested ChartCollection element is parsed into a new ChartCollection.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("PopChart")) {
                setChartDigTitle(reader.getAttrAsString("title", ""));
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("ChartCollection".equals(reader.getTagName())) {
                                setChartCollection((BaseChartCollection) reader
                                        .readXMLObject(new ChartCollection()));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * write xml
     *
     * @param writer - xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // The three end() calls close ChartCollection, PopChart and JavaScript in that order, so
        // the nesting matches what readXML expects.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);

        writer.startTAG("PopChart").attr("title", getChartDigTitle());
        // With a null collection, PopChart is written with only its title.
        if (getChartCollection() != null) {
            writer.startTAG("ChartCollection");
            ((BaseChartCollection) getChartCollection()).writeXML(writer);
            writer.end();
        }
        writer.end();

        writer.end();
    }

    /**
     * Equality compares only the title and the chart collection.
     */
    public boolean equals(Object object) {
        return object instanceof ChartHyperPoplink
                && ComparatorUtils.equals(((ChartHyperPoplink) object).getChartDigTitle(),
                getChartDigTitle())
                && ComparatorUtils.equals(((ChartHyperPoplink) object).getChartCollection(), getChartCollection());
    }
}
