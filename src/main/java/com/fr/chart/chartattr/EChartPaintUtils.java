/*
 * Builds the JSON the web front end uses to show a ChartPainter's glyphs. Each glyph becomes
 * either a canvas chart, whose JSON map the browser fetches by URL, or a server-drawn image with
 * an HTML map tag for tooltips and hyperlinks. createJSon4ChartPainter goes through paintTag,
 * which first gives the painter a random ID suffix and then builds per-glyph items whose IDs
 * derive from that new ID. Both the painter and each glyph map are stored in ChartWebSource under
 * the session ID, so the front end can fetch them later. createExportJSONConfig separately
 * produces the export form: one glyph's object alone, or an array under "charts".
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartRegisterForBI;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.core.UUID;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;

import java.awt.Image;
import java.util.Map;

/**
 * 图表
 */
public class EChartPaintUtils {

    //simpleChart 前端风格类型， charts
    static JSONObject createExportJSONConfig(ChartPainter chartPainter) {
        // If a JSONException occurs, the error is logged and this object is returned; in the
        // multi-glyph case it is still empty, because "charts" is put only after the loop.
        JSONObject jo = new JSONObject();

        try {
            // Exactly one glyph makes its own attribute object the whole result; zero or several
            // glyphs are wrapped, so zero glyphs gives {"charts": []}.
            if (chartPainter.getGlyphCount() == 1) {
                jo = ((ChartGlyph) chartPainter.getGlyph(0)).changedAttrToJSONObject();
            } else {
                JSONArray ja = new JSONArray();

                for (int i = 0, len = chartPainter.getGlyphCount(); i < len; i++) {
                    ChartGlyph glyph = (ChartGlyph) chartPainter.getGlyph(i);
                    ja.put(glyph.changedAttrToJSONObject());
                }

                jo.put("charts", ja);
            }


        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return jo;
    }


    /**
     * ww and wh are handed to every glyph as the chart width and height and echoed back as
     * chartWidth and chartHeight.
     */
    static JSONObject createJSon4ChartPainter(NodeVisitor nodeVisitor, ChartPainter chartPainter, Repository op, int ww, int wh) {
        return paintTag(nodeVisitor, chartPainter, op, ww, wh, new JSONObject());
    }


    private static JSONObject paintTag(NodeVisitor nodeVisitor, ChartPainter chartPainter, Repository op, int ww, int wh, JSONObject jo) {
        // setID changes the painter itself, so each call appends another suffix, e.g. "c1" becomes
        // "c1__<uuid>" and a second call gives "c1__<uuid>__<uuid2>"; every render therefore gets
        // fresh ChartWebSource keys.
        String time = UUID.randomUUID().toString();

        // 给id加上随机后缀
        chartPainter.setID(chartPainter.getID() + "__" + time);

        try {
            // This must follow setID, because each canvas glyph's ID is built from the suffixed
            // painter ID.
            JSONArray ja = chartPainter2JSArray(chartPainter, op, ww, wh);

            jo.put("items", ja);
            jo.put("type", "simplechart");

            jo.put("isNeedRefreshButton", isNeedRefreshButton(chartPainter));

            jo.put("chartWidth", ww);
            jo.put("chartHeight", wh);

            //选中位置，越界时取第一个
            int selectedIndex = chartPainter.getSelectedIndex();
            // Example: a selected index of 3 with only two glyphs, or any negative index, is sent
            // as 0.
            if (selectedIndex < 0 || selectedIndex >= chartPainter.getGlyphCount()) {
                selectedIndex = 0;
            }

            jo.put("selectedIndex", selectedIndex);

            // 移动端直接用chartPainter的id，其他加前缀
            String chartPainterID = op.getDevice().isMobile()
                    ? chartPainter.getID()
                    : "ChartPainter__" + chartPainter.getID();
            // The same ID is the key under which the painter itself is stored for this session
            // just below.
            jo.put("chartpainter_id_web_change_selected", chartPainterID);
            // 记录图表对象给chartpainter配置返回前端
            ChartWebSource.putChartSource(op.getSessionID(), chartPainterID, chartPainter);
        } catch (JSONException e) {
            // After an exception the partly filled object is still visited and returned.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // The visitor is optional; null only skips the "simplechart" visit.
        if (nodeVisitor != null) {
            nodeVisitor.visit("simplechart", jo);
        }

        return jo;
    }


    /**
     * Returns true once any ChartGlyph's plot allows series dragging. Other glyph types and null
     * plots are skipped, and an empty painter gives false.
     */
    private static boolean isNeedRefreshButton(ChartPainter chartPainter) {

        boolean needRefresh = false;

        for (int i = 0, len = chartPainter.getGlyphCount(); i < len; i++) {
            if (needRefresh) {
                break;
            }
            Object glyph = chartPainter.getGlyph(i);

            if (glyph instanceof ChartGlyph) {
                PlotGlyph plotGlyph = ((ChartGlyph) glyph).getPlotGlyph();

                if (plotGlyph != null) {
                    needRefresh = needRefresh || plotGlyph.isSeriesDragEnable();//系列拖动修改数据后需要刷新按钮
                }
            }
        }

        return needRefresh;
    }


    /**
     * A null glyph or plot leaves both keys absent rather than failing.
     */
    private static void putChartType(JSONObject jo, ChartGlyph chartGlyph) throws JSONException {
        if (chartGlyph == null || chartGlyph.getPlotGlyph() == null) return;

        jo.put("chartImageType", chartGlyph.getPlotGlyph().getPlotDetailType());
        jo.put("simpleIconType", chartGlyph.getPlotGlyph().getSmallIconType());
    }


    /**
     * Only ChartGlyph and Image entries produce an item; any other glyph type is skipped, so item
     * positions need not match glyph indexes.
     */
    private static JSONArray chartPainter2JSArray(ChartPainter chartPainter, Repository op, int ww, int wh) throws JSONException {
        JSONArray items = new JSONArray();

        for (int i = 0, len = chartPainter.getGlyphCount(); i < len; i++) {
            JSONObject jo = new JSONObject();
            jo.put("name", chartPainter.getGlyphName(i));

            if (chartPainter.getGlyph(i) instanceof ChartGlyph) {
                ChartGlyph chartGlyph = ((ChartGlyph) chartPainter.getGlyph(i));
                putChartType(jo, chartGlyph);
                jo.put("chartJSDraw", chartGlyph.isJSDraw());

                Object image;
                // 支持canvas时交给前端绘制，否则输出图片
                if (isChartSupportCanvas(op)) {
                    // Example: painter ID "p__u" with i = 1 gives "p__u__index__1"; the browser
                    // later fetches this glyph's JSON map by that ID through the URL below.
                    String chartID = chartPainter.getID() + "__index__" + i;
                    Map chartMap = chartGlyph.toJSONMap(chartPainter.getWidgetDependenced(), ww, wh, op, chartPainter.getSheetIndex(), chartPainter.getECName());
                    // 通过图表id放到前端取值
                    ChartWebSource.putChartSource(op.getSessionID(), chartID, chartMap);

                    jo.put("url", getChartGlyphURL(chartID, op));
                    jo.put("isJS", true);
                    jo.put("simpleChartInShowID", chartID);
                } else {
                    //VML 3D图表IE6特殊处理
                    if (chartGlyph.getPlotGlyph() != null
                            && chartGlyph.getPlotGlyph().is3DPlotGlyph()
                            && op.getBrowser().shouldConsiderVML()) {
                        // The 3D VML flag is set before toImage so the image is drawn in that
                        // mode.
                        chartGlyph.is3DIE6(true);
                    }

                    image = chartGlyph.toImage(ww, wh, op.getResolution());
                    // The repository's checkout result for the image, typed "image", serves as the
                    // item URL.
                    jo.put("url", op.checkoutObject(image, "image"));
                    //处理热点提示和超链
                    String usemapName = null;
                    PlotGlyph plot = chartGlyph.getPlotGlyph();
                    if (plot != null && plot.isNeedDealHotHyperlink()) {
                        // The map name comes from the plot's hashCode, and "usemap" carries it
                        // with a leading '#' so the image points at the map tag named the same.
                        usemapName = "chart_hotmap_" + chartGlyph.getPlotGlyph().hashCode();

                        jo.put("usemap", "#" + usemapName);
                        Tag chartHotTag = dealChartHot(chartGlyph, usemapName, op);

                        jo.put("mapHtml", chartHotTag.toHtml());
                    }
                }

                items.put(jo);
            } else if (chartPainter.getGlyph(i) instanceof Image) {
                jo.put("url", op.checkoutObject(chartPainter.getGlyph(i), "image"));

                items.put(jo);
            }
        }
        return items;
    }

    /**
     * Canvas output needs both browser canvas support and dynamic-chart support to be registered;
     * otherwise images are sent.
     */
    private static boolean isChartSupportCanvas(Repository op) {
        return op.getBrowser().supportCanvas() && ChartRegisterForBI.isSupportDynamicChart();
    }

    private static String getChartGlyphURL(String chartID, Repository op) {
        // The chart ID is CJK-encoded before it enters the query string; the session ID comes from
        // the repository's session info.
        String id = CodeUtils.cjkEncode(chartID);
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(op);
        return ("?op=chart&cmd=writer_out_html&sessionID=" + sessionIDInfor.getSessionID() + "&chartID=" + id);
    }

    /*
     处理图表热点提示和超链，返回生成的map标签
     */
    private static Tag dealChartHot(ChartGlyph chartGlyph, String usemapName, Repository op) {
        PlotGlyph plot = chartGlyph.getPlotGlyph();
        final Tag map = new Tag("map");
        map.attr("name", usemapName);
        map.attr("id", usemapName);
        // seriesLevel counts every non-null point across all categories, giving each area a
        // distinct numeric id in emission order.
        int seriesLevel = 0;
        int cateSize = plot.getCategoryCount();
        int seriesSize = plot.getSeriesSize();
        int[] seriesRenderIndex = plot.getDrawSequence();
        // Categories are walked from last to first. Slot j holds the point of series
        // seriesRenderIndex[j], following the plot's draw sequence, and a missing series leaves
        // its slot null.
        for (int i = cateSize - 1; i >= 0; i--) {
            DataPoint[] cateDataPoint = new DataPoint[seriesSize];
            for (int j = seriesSize - 1; j >= 0; j--) {
                if (plot.getSeries(seriesRenderIndex[j]) != null) {
                    cateDataPoint[j] = plot.getSeries(seriesRenderIndex[j]).getDataPoint(i);
                }
            }
            //每个遍历重新排一次序，保证当有负值序时渲染正确，影响热点提示
            for (int m = 0; m < seriesSize; m++) {
                for (int n = seriesSize - 1; n > m; n--) {
                    if (cateDataPoint[n] == null || cateDataPoint[n].isValueIsNull()) {
                        continue;
                    }
                    if (cateDataPoint[n].getValue() < 0) {
                        DataPoint tmp = cateDataPoint[n];
                        cateDataPoint[n] = cateDataPoint[n - 1];
                        cateDataPoint[n - 1] = tmp;
                    }
                }
            }
            // Null slots are skipped and use no id.
            for (int j = seriesSize - 1; j >= 0; j--) {
                if (cateDataPoint[j] != null) {
                    dealDataPointHot(cateDataPoint[j], chartGlyph, seriesLevel, map, op);
                    seriesLevel++;
                }
            }
        }
        return map;
    }

    /*
     生成图表中每一个dataPoint上的热点提示和超链
     */
    private static void dealDataPointHot(DataPoint dataPoint, ChartGlyph chartGlyph, int id, Tag root, Repository op) {
        // A point without an area tag adds nothing here, but the caller has already counted it, so
        // area ids can have gaps.
        PlotGlyph plot = chartGlyph.getPlotGlyph();
        Tag area = dataPoint.getImageMapAreaTag(chartGlyph);
        if (area == null) {
            return;
        }
        root.sub(area);
        // The id is the caller's running seriesLevel count, written as a string.
        area.attr("id", id + "");

        // Hyperlink and tooltip are independent; an area may get either, both or neither.
        if (plot.getHotHyperLink() != null) {
            dealChartHotHyperLink(plot.getHotHyperLink(), dataPoint, area, op);
        }
        if (plot.getHotTooltipStyle() != null) {
            dealChartHotTooltip(plot.getHotTooltipStyle(), dataPoint, area);
        }
    }

    /*
     处理图表的超链
     */
    private static void dealChartHotHyperLink(NameJavaScriptGroup hotHyperLink, DataPoint dataPoint, Tag area, Repository op) {
        String javaScript = dataPoint.createDataPointHotHyperLink(hotHyperLink, op);
        // A null script leaves the area with no click handling.
        if (javaScript != null) {
            area.attr("cursor", "pointer");
            // The onclick passes the browser event and the generated script to FR.doHyperlink.
            area.attr("onclick", "FR.doHyperlink(event||window.event, " + javaScript + ", true)");
            // onfocus blur is added only for browsers flagged by isNoBlurInImage.
            if (op.getBrowser().isNoBlurInImage()) {
                area.attr("onfocus", "this.blur()");
            }
            area.attr("href", "javascript:void(0)");
        }
    }

    /*
     处理图表热点提示
     */
    private static void dealChartHotTooltip(AttrContents hotTooltipStyle, DataPoint dataPoint, Tag area) {
        // The tooltip text goes into the area's title attribute.
        area.attr("title", dataPoint.createHotTooltip(hotTooltipStyle));
    }

}
