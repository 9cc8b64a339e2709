/*
 * Builds a chart from child glyphs (plot, legend, title, data sheet and an optional heat-map
 * control bar) and renders it either as a raster image or as JSON for the browser. toImage sizes
 * the bounds and calls draw. draw paints the inherited background, lets ChartGlyphLayout place the
 * children and paints each child in turn. toJSONMap wraps toJSONObject together with page-level
 * entries, and changedAttrToJSONObject emits the newer per-section configuration. Both exports
 * share getCanvasInfo and getCanvasCount. draw may permanently drop the legend, which changes what
 * later exports and selectableChildren return.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.Glyph;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The background and border of chart that its children served.
 *
 */
public class ChartGlyph extends RectangleGlyph implements BaseChartGlyph {
    private static final long serialVersionUID = -4023596592305921803L;
    /**
     * Passed through unchanged as "jsOptions" by toJSONMap; replacing it with null makes that
     * entry null.
     */
    private JSONObject options = new JSONObject();
    private String wrapperName;
    /**
     * May stay null; getRequiredJSArray then yields an empty JSON array.
     */
    private String[] requiredJS;
    /**
     * Empty or blank means no overlay image is painted in draw.
     */
    private String chartImagePath = StringUtils.EMPTY;
    private PlotGlyph plotGlyph;
    private LegendGlyph legendGlyph;
    private TitleGlyph titleGlyph;
    private DataSheetGlyph dataSheetGlyph;
    private HeatMapControlBar mapControlBar;
    /**
     * Decides "actionModel" in toJSONMap and whether animation is switched off in
     * putInteractionInfo.
     */
    private boolean isJSDraw = false;
    private boolean isUseChangeChart = false;
    private boolean isUseDragRefresh = false;
    /**
     * Only checked for null, in changedAttrToJSONObject, to decide whether a "data" section is
     * exported.
     */
    private TopDefinitionProvider dataDefinition;

    /**
     * Sets the plot glyph.
     *
     * @param pg the plot glyph.
     */
    public void setPlotGlyph(PlotGlyph pg) {
        plotGlyph = pg;
    }

    /**
     * Returns the plot glyph.
     *
     * @return The plot glyph.
     */
    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    /**
     * Sets the legend glyph.
     *
     * @param lg the legend glyph.
     */
    public void setLegendGlyph(LegendGlyph lg) {
        legendGlyph = lg;
    }

    /**
     * Returns the legend glyph.
     *
     * @return The legend glyph.
     */
    public LegendGlyph getLegendGlyph() {
        return legendGlyph;
    }

    public void setMapControlBar(HeatMapControlBar controlBar) {
        mapControlBar = controlBar;
    }

    public HeatMapControlBar getMapControlBar() {
        return mapControlBar;
    }

    /**
     * Sets the title glyph.
     *
     * @param tg the title glyph.
     */
    public void setTitleGlyph(TitleGlyph tg) {
        this.titleGlyph = tg;
    }

    /**
     * Returns the title glyph.
     *
     * @return The title glyph.
     */
    public TitleGlyph getTitleGlyph() {
        return titleGlyph;
    }

    public void setJSDraw(boolean isJSDraw) {
        this.isJSDraw = isJSDraw;
    }

    public boolean isJSDraw() {
        return isJSDraw;
    }

    public void setUseChangeChart(boolean isUseChangeChart) {
        this.isUseChangeChart = isUseChangeChart;
    }

    public boolean isUseChangeChart() {
        return isUseChangeChart;
    }

    public void setUseDragRefresh(boolean isUseDragRefresh) {
        this.isUseDragRefresh = isUseDragRefresh;
    }

    public boolean isUseDragRefresh() {
        return this.isUseDragRefresh;
    }

    /**
     * Sets the data sheet glyph.
     *
     * @param dsg the data sheet glyph.
     */
    public void setDataSheetGlyph(DataSheetGlyph dsg) {
        this.dataSheetGlyph = dsg;
    }

    public DataSheetGlyph getDataSheetGlyph() {
        return dataSheetGlyph;
    }


    /**
     * 设置数据定义, 设置后导出配置时会带上data属性
     *
     * @param provider 数据定义
     */
    public void setDataDefinition(TopDefinitionProvider provider) {
        this.dataDefinition = provider;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public void setWrapperName(String wrapperName) {
        this.wrapperName = wrapperName;
    }

    public void setRequiredJS(String[] requiredJS) {
        this.requiredJS = requiredJS;
    }

    public void setChartImagePath(String path) {
        this.chartImagePath = path;
    }

    public Iterator selectableChildren() {
        // Order is plot, legend, title, data sheet, and null children are skipped; the map control
        // bar is never offered as selectable.
        List list = new ArrayList();

        if (plotGlyph != null) {
            list.add(plotGlyph);
        }

        if (legendGlyph != null) {
            list.add(legendGlyph);
        }

        if (titleGlyph != null) {
            list.add(titleGlyph);
        }

        if (dataSheetGlyph != null) {
            list.add(dataSheetGlyph);
        }

        return list.iterator();
    }

    /**
     * 转化成图片的东西.
     *
     * @param width  宽度
     * @param height 高度
     * @return image 返回图片
     */
    public BufferedImage toImage(int width, int height, int sheetIndex) {
        // The image is sized to the full width and height, while the chart bounds are shrunk by
        // the border size so the stroke fits inside.
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

        Graphics2D g2 = image.createGraphics();

        double borderSize = do4IEBorderSize(GraphHelper.getLineStyleSize(getBorderStyle()));
        // The gap is derived from the raw line size, not from borderSize. For line size 1:
        // borderSize 2, gap 1, so the bounds shrink by 2 and drawing shifts by 0.5. For line size
        // 2: borderSize 2, gap 0.
        double gap = do4IEGap(GraphHelper.getLineStyleSize(getBorderStyle()));
        // Must run before draw, since draw translates by and lays out within these bounds.
        makeSureBounds(borderSize, width, height);
        g2.translate(gap / 2, gap / 2);
        draw(g2, sheetIndex);
        image.flush();
        // Undoes the half-gap shift so the graphics returns to the image origin before disposal.
        g2.translate(-gap / 2, -gap / 2);
        g2.dispose();
        return image;
    }

    /**
     * 转化成JS的东西.
     *
     * @param chartIds 已经使用到的图ID
     * @param width    要转化成JS图的宽度
     * @param height   要转化成JS图的高度
     * @param repo     仓库
     * @return 属性Map
     */
    public Map toJSONMap(String[] chartIds,
                         double width,
                         double height,
                         Repository repo,
                         int sheetIndex,
                         String ecName) {
        JSONObject jo = null;
        String dependence = StringUtils.EMPTY;

        try {
            // On a JSONException from either call, chartAttr becomes an empty object and
            // dependence may stay empty, but the map is still returned.
            jo = this.toJSONObject(repo);

            dependence = JSONObject.valueToString(chartIds);
        } catch (JSONException exp) {
            FRContext.getLogger().error("ChartGlyph error in toJS");
            jo = new JSONObject();
        }
        Map map = new HashMap();
        map.put("chartAttr", jo);
        map.put("width", String.valueOf(width));
        map.put("height", String.valueOf(height));
        map.put("dependence", dependence);
        if (plotGlyph != null) {
            // Only present when a plot exists; consumers must allow the key to be missing.
            map.put("autoRefreshTime", plotGlyph.getAutoRefreshPerSecond());
        }
        // repo.getBrowser() is only reached for map plots because of short-circuit evaluation. A
        // map plot in IE always gets "1", even when isJSDraw is set; otherwise JS drawing gives
        // "0" and server drawing gives "1".
        if (getPlotGlyph() instanceof MapPlotGlyph && repo.getBrowser().isIE()) {
            map.put("actionModel", "1");
        } else if (isJSDraw()) {
            map.put("actionModel", "0");
        } else {
            map.put("actionModel", "1");
        }
        map.put("sheetIndex", sheetIndex);
        map.put("ecName", ecName);
        map.put("wrapperName", wrapperName);
        map.put("jsOptions", options);
        map.put("requiredJS", getRequiredJSArray());
        // Computed once so that canvasInfo and canvasCount agree; toJSONObject computes the same
        // pair again inside chartAttr.
        String canvasInfo = getCanvasInfo();
        map.put("canvasInfo", canvasInfo);
        map.put("canvasCount", getCanvasCount(canvasInfo));
        return map;
    }

    private JSONArray getRequiredJSArray() {
        JSONArray requiredJSArray = new JSONArray();
        if (requiredJS != null) {
            for (int i = 0; i < requiredJS.length; i++) {
                requiredJSArray.put(requiredJS[i]);
            }
        }

        return requiredJSArray;
    }

    /**
     * 针对IE的边框宽度修正, 宽度为1时按2处理
     *
     * @param borderSize 画笔的宽
     * @return 真正的画笔宽
     */
    private double do4IEBorderSize(double borderSize) {
        // Only an exact size of 1 is bumped to 2; every other size is returned unchanged.
        return borderSize == 1 ? 2.0 : borderSize;
    }

    private double do4IEGap(double gap) {
        // A gap of exactly 2 collapses to 0, so a width-2 line gets no shift; other values pass
        // through.
        return gap == 2.0 ? 0.0 : gap;
    }

    /**
     * Bounds always start at (0,0); a round border uses 10-by-10 corner arcs. For example, width
     * 400, height 300 and borderSize 2 give a 398 by 298 box.
     */
    protected void makeSureBounds(double borderSize, int width, int height) {
        if (isRoundBorder()) {
            setBounds(new RoundRectangle2D.Double(0, 0, width - borderSize, height - borderSize, 10, 10));
        } else {
            setBounds(new Rectangle2D.Double(0, 0, width - borderSize, height - borderSize));
        }
    }

    /**
     * Paints the graphic object to graphics.
     *
     * @param g     the graphics to draw to
     * @param sheet 此构件是数据操作作用的sheet的index
     */
    @Override
    public void draw(Graphics g, int sheet) {
        // The cast assumes a Graphics2D is passed; any other Graphics fails here.
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPa = g2d.getPaint();

        // 抗锯齿
        Object antiAliasing = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // The previous hint is captured first so renewGraphics can restore it.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


        // 绘制ChartGlyph的左上角位置从(bounds.x,bounds.y)开始
        g2d.translate(getBounds().getX(), getBounds().getY());
        // 先绘一个背景
        super.draw(g2d, sheet);
        // The plot receives the whole-chart background before layout. Setting legendGlyph to null
        // is permanent, so later draws, exports and selectableChildren no longer see the legend.
        if (plotGlyph != null) {
            plotGlyph.setWholeChartBackground(getBackground());
            // 在具体布局这部分构件前, 判断是否支持Legend显示
            if (!plotGlyph.isSupportLegend()) {
                legendGlyph = null;
            }
        }
        // 布局各个子构件
        ChartGlyphLayout.doLayout(this, sheet);

        // Later calls paint over earlier ones, so the title ends on top. Each child gets its own
        // copy of the graphics, so transforms or clips it applies do not affect its siblings.
        drawGlyph(this.plotGlyph,g2d,sheet);
        drawGlyph(this.legendGlyph,g2d,sheet);
        drawGlyph(this.dataSheetGlyph,g2d,sheet);
        drawGlyph(this.titleGlyph,g2d,sheet);

        // Unlike the other children, the control bar draws on the shared graphics, after layout
        // and above the others.
        if(this.mapControlBar!=null){
            this.mapControlBar.draw(g2d, sheet);
        }

        // 绘制chartImagePath
        if (StringUtils.isNotBlank(chartImagePath) && getBounds() != null) {
            // The image is read from the path on every draw and painted at the bounds size
            // truncated to whole pixels.
            BufferedImage bufferedImage = BaseUtils.readImage(chartImagePath);
            Rectangle2D bounds = getBounds();
            int width = (int) bounds.getWidth();
            int height = (int) bounds.getHeight();
            GraphHelper.paintImage(g2d, width, height, bufferedImage, 4,
                    -1, -1, -1, -1);

        }

        // Restores translation, antialiasing and paint so the caller's graphics is left as it was
        // handed in.
        renewGraphics(g2d, oldPa, antiAliasing);
    }

    private void drawGlyph(Glyph glyph, Graphics2D g2,int sheet){
        if(glyph!=null) {
            glyph.draw(g2.create(), sheet);
        }
    }

    private void renewGraphics(Graphics2D g2d, Paint oldPa, Object antiAliasing) {
        // Uses getBounds() again, so the bounds must not change between the translate in draw and
        // this call.
        g2d.translate(-getBounds().getX(), -getBounds().getY());

        if (antiAliasing == null) {
            // When no hint was set before, OFF is restored instead of null.
            antiAliasing = RenderingHints.VALUE_ANTIALIAS_OFF;
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing);
        g2d.setPaint(oldPa);
    }

    /**
     * Equals
     *
     * @param o the other object
     * @return if equals return true else return false
     */
    @Override
    public boolean equals(Object o) {
        // Only the inherited state, the four child glyphs and isJSDraw are compared; options, the
        // map control bar, chartImagePath and the other flags do not affect equality.
        return o instanceof ChartGlyph
                && super.equals(o)
                && ComparatorUtils.equals(((ChartGlyph) o).getPlotGlyph(), getPlotGlyph())
                && ComparatorUtils.equals(((ChartGlyph) o).getTitleGlyph(), getTitleGlyph())
                && ComparatorUtils.equals(((ChartGlyph) o).getLegendGlyph(), getLegendGlyph())
                && ComparatorUtils.equals((((ChartGlyph) o).getDataSheetGlyph()), getDataSheetGlyph())
                && (((ChartGlyph) o).isJSDraw() == isJSDraw);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Only the four child glyphs are cloned here; the map control bar, options, requiredJS and
        // dataDefinition are not cloned in this method.
        ChartGlyph cg = (ChartGlyph) super.clone();

        if (legendGlyph != null) {
            cg.legendGlyph = (LegendGlyph) legendGlyph.clone();
        }

        if (titleGlyph != null) {
            cg.titleGlyph = (TitleGlyph) titleGlyph.clone();
        }

        if (plotGlyph != null) {
            cg.plotGlyph = (PlotGlyph) plotGlyph.clone();
        }

        if (dataSheetGlyph != null) {
            cg.dataSheetGlyph = (DataSheetGlyph) dataSheetGlyph.clone();
            // Rebinds the cloned data sheet to the cloned plot, so it must follow the plot clone
            // above; if the original had no plot, null is passed.
            cg.dataSheetGlyph.setDataWithoutLegendItems(cg.plotGlyph);
        }

        return cg;
    }

    /**
     * 转化成json
     *
     * @param repo 仓库
     * @return JSON对象
     * @throws JSONException
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Hyperlink processing runs before any serialization so the plot JSON below reflects it.
        if (plotGlyph != null && plotGlyph.isNeedDealHotHyperlink()) {
            plotGlyph.dealPlotHotAttr(repo);
        }
        JSONObject jo = super.toJSONObject(repo);

        if (plotGlyph != null) {
            jo.put("plotType", plotGlyph.getPlotGlyphType());
            jo.put("plotGlyph", plotGlyph.toJSONObject(repo));
        }

        if (legendGlyph != null) {
            jo.put("legendGlyph", legendGlyph.toJSONObject(repo));
        }

        if (titleGlyph != null) {
            jo.put("titleGlyph", titleGlyph.toJSONObject(repo));
        }

        if (dataSheetGlyph != null) {
            jo.put("dataSheetGlyph", dataSheetGlyph.toJSONObject(repo));
        }

        jo.put("isUseChangeChart", isUseChangeChart);
        jo.put("isUseDragRefresh", isUseDragRefresh);

        // The fill style comes from a shared ChartUtils lookup, not from this glyph, and is
        // omitted when none is available.
        AttrFillStyle fillStyle = ChartUtils.getColorFillStyleInPre();

        if (fillStyle != null) {
            jo.put("currentStyle", fillStyle.toJSONObject(repo));
        }
        String canvasInfo = getCanvasInfo();
        jo.put("canvasInfo", canvasInfo);
        jo.put("canvasCount", getCanvasCount(canvasInfo));
        // Always true for JSON produced by this method.
        jo.put("isFromReport", true);

        return jo;
    }

    /**
     * 添加图表新版配置: chartType, canvasCount, interaction, title, plot, series,
     * tooltip, label, legend, dataSheet, data
     *
     * @throws JSONException
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();

        if (plotGlyph != null) {
            jo.put("chartType", getPlotGlyph().getChartType());
        }
        // An empty info string means no background canvases are counted, so this is 3 plus
        // whatever the plot adds.
        jo.put("canvasCount", getCanvasCount(StringUtils.EMPTY));

        // 交互配置
        putInteractionInfo(jo);

        if (titleGlyph != null) {
            jo.put("title", titleGlyph.changedAttrToJSONObject());
        }

        if (plotGlyph != null) {
            jo.put("plot", plotGlyph.changedAttrToJSONObject());
            // 系列配置单独导出
            JSONObject seriesJO = plotGlyph.exportSeriesConfig();
            // An empty series object is left out rather than exported as {}.
            if (seriesJO.length() > 0) {
                jo.put("series", seriesJO);
            }
            if (plotGlyph.getHotTooltipStyle() != null) {
                jo.put("tooltip", plotGlyph.getHotTooltipStyle().changedAttrToJSONObject());
            }
            if (plotGlyph.getAttrLableInfo() != null) {
                jo.put("label", plotGlyph.getAttrLableInfo().changedAttrToJSONObject());
            }
        }

        if (legendGlyph != null) {
            jo.put("legend", legendGlyph.changedAttrToJSONObject());
        }

        if (dataSheetGlyph != null) {
            jo.put("dataSheet", dataSheetGlyph.changedAttrToJSONObject());
        }

        // Data is exported only when a definition was set and a plot exists; the plot decides
        // between array and object form.
        if (dataDefinition != null && null != plotGlyph) {
            if (plotGlyph.isArrayTypeData()) {
                jo.put("data", plotGlyph.exportDataConfigArray());
            } else {
                jo.put("data", plotGlyph.exportDataConfigObject());
            }
        }
        return jo;
    }


    /**
     * 在与预览进行交互时候所需要的配置
     */
    private void putInteractionInfo(JSONObject jo) throws JSONException {
        // 设置刷新时间  设置是否做出拖动事件 设置是否要有动画
        JSONObject interaction = new JSONObject();
        // A chart whose plot could not be made has no interaction to describe.
        if (plotGlyph == null) {
            return;
        }
        // Non-positive refresh values add no key.
        if (getPlotGlyph().getAutoRefreshPerSecond() > 0) {
            interaction.put("autoRefresh", getPlotGlyph().getAutoRefreshPerSecond());
        }
        if (plotGlyph.isSeriesDragEnable()) {
            interaction.put("draggable", true);
        }
        // 非JS绘制时不需要动画
        if (!isJSDraw()) {
            // With JS drawing on, no animation key is written at all. A non-JS chart with no
            // refresh, drag or zoom yields {"animation":false}.
            interaction.put("animation", false);
        }
        // 是否支持放大缩小
        if (plotGlyph.isZoom()) {
            interaction.put("zoom", true);
        }
        // An empty interaction object is not added to the output.
        if (interaction.length() > 0) {
            jo.put("interaction", interaction);
        }
    }

    private String getCanvasInfo() {
        String canvasInfo = "";
        // A chart without a background counts as the empty type and adds no canvas.
        String chartStyle = getBackground() == null ? StringUtils.EMPTY : getBackground().getBackgroundType();
        if (ComparatorUtils.equals(chartStyle, "ImageBackground")
                || ComparatorUtils.equals(chartStyle, "PatternBackground")) {
            //如果是背景为图片和填充的样式,则有chartStyle的canvas
            canvasInfo = canvasInfo + "chart";
        }
        // Possible results are "", "chart", "plot" or "chartplot"; for example, an image chart
        // background with a map plot gives "chartplot".
        String plotStyle = plotGlyph == null || plotGlyph.getBackground() == null ? StringUtils.EMPTY :
                plotGlyph.getBackground().getBackgroundType();

        // A map plot always adds "plot", whatever its background type.
        if (ComparatorUtils.equals(plotStyle, "ImageBackground")
                || ComparatorUtils.equals(plotStyle, "PatternBackground")
                || plotGlyph instanceof MapPlotGlyph) {
            //如果是背景为图片和填充或者是地图图形,则有plotStyle的canvas
            canvasInfo = canvasInfo + "plot";
        }

        return canvasInfo;
    }

    /**
     * Substring checks on the info string: "chartplot" gives 3+1+1 = 5 before any plot-specific
     * extra canvases are added.
     */
    private int getCanvasCount(String canvasInfo) {
        // 基础的3个canvas
        int canvasCount = 3;

        // 背景为图片或填充时各需要多一个canvas
        if (canvasInfo.indexOf("chart") != -1) {
            canvasCount++;
        }
        if (canvasInfo.indexOf("plot") != -1) {
            canvasCount++;
        }

        // 有些图表类型需要额外的canvas
        if (plotGlyph != null) {
            // Added last, so the plot's extra count sits on top of the base and background
            // canvases.
            canvasCount = canvasCount + plotGlyph.getAdditionalCanvasCount();
        }

        return canvasCount;
    }
}
