/*
 * Base for chart hyperlinks that drive another chart on the same page, which relateCCName names.
 * Subclasses decide through isRealtedCell whether that target sits in a cell or in a floating
 * element. actionJS emits a script call carrying the target kind, the name and the parameter path.
 * createJSONObject gives the same data as JSON for clients that build the call themselves.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.ChartHyperlink;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表联动超链的基类.
 */
public abstract class ChartHyperRelateLink extends ChartHyperlink {

    private static final long serialVersionUID = -3703142761449130123L;
    // 参照的chartname
    private String relateCCName;

    /**
     * 判断联动的图表是否位于单元格中
     *
     * @return 位于单元格中则为true, 悬浮元素则为false
     */
    public abstract boolean isRealtedCell();

    /**
     * True for every subclass, marking these as linked-chart links, unlike the popup link.
     */
    public boolean isRealeted() {
        return true;
    }

    public void setRelateCCName(String str) {
        relateCCName = str;
    }

    public String getRelateCCName() {
        return relateCCName;
    }

    public String getChartOpCmd() {
        return "relate_chart";
    }

    /**
     * Builds a call such as FR.Chart.WebUtils.chart_Change_Parameter("Cells","name","path"); the
     * name and path are escaped as script string content.
     */
    protected String actionJS(Repository data) {
        StringBuffer jsbuf = new StringBuffer();
        jsbuf.append("FR.Chart.WebUtils.chart_Change_Parameter(");
        if (isRealtedCell()) {
            jsbuf.append("\"Cells\",");
        } else {
            jsbuf.append("\"Float\",");
        }

        // String.valueOf turns a null name into the text "null" instead of failing.
        jsbuf.append("\"" + escapeJS(String.valueOf(getRelateCCName())) + "\",");
        jsbuf.append("\"");
        // If the parameter path fails, the call is still closed with an empty path argument, for
        // example chart_Change_Parameter("Cells","c1","");
        try {
            jsbuf.append(escapeJS(String.valueOf(createParaPath(data))));
        } catch (Exception ex) {
            // 参数路径生成失败时忽略
        }
        jsbuf.append("\");");
        return jsbuf.toString();
    }

    /**
     * 创建JSONObject
     *
     * @param data - 页面数据
     * @return json对象
     * @throws JSONException
     */
    public JSONObject createJSONObject(Repository data) throws JSONException {
        JSONObject j = new JSONObject();
        j.put("isCell", isRealtedCell());
        j.put("relateName", getRelateCCName());
        j.put("parameters", createParasPath(data));
        j.put("type", "chartRelate");
        return j;
    }

    /**
     * Puts the extended parameters and then this link's own parameters into one JSONObject. Any
     * failure is logged, and the partly filled object is still returned.
     */
    private JSONObject createParasPath(Repository data) throws JSONException {
        JSONObject jo = new JSONObject();
        try {
            putExtendParameters(data, jo, false);
            para2JSON(jo, false);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
        return jo;
    }

    /**
     * The name is read from a realateName element, where a missing attribute defaults to empty; a
     * RelatedChart element is also accepted.
     */
    public void readXML(XMLableReader rb) {
        super.readXML(rb);
        if (rb.isChildNode()) {
            String varName = null;
            if ("realateName".equals(rb.getTagName())) {
                setRelateCCName(rb.getAttrAsString("realateValue", ""));
            } else if ("RelatedChart".equals(rb.getTagName())) {
                if ((varName = rb.getAttrAsString("", null)) != null
                        || (varName = rb.getAttrAsString("", null)) != null) {
                    setRelateCCName(varName);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // Only the realateName form is written, so the name round-trips through that branch of
        // readXML.
        writer.startTAG("realateName").attr("realateValue", relateCCName).end();
        writer.end();
    }

    /**
     * Besides the name, the base-class equality must also hold.
     */
    public boolean equals(Object o) {
        return o instanceof ChartHyperRelateLink
                && super.equals(o)
                && ComparatorUtils.equals(((ChartHyperRelateLink) o).relateCCName,
                this.relateCCName);
    }
}
