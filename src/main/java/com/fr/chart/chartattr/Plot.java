/*
 * Defines the abstract base for a chart's plot settings. It holds the legend, the data sheet, the
 * per-series condition attributes, the hotspot link and tooltip, the fill style, the value units
 * and a group of capability flags that subclasses override. A subclass's createPlotGlyph is
 * expected to call install4PlotGlyph. That call turns NormalChartData into DataSeries and
 * DataPoint objects through addSeriesByIndex, scales values by unit, resolves multi-level
 * categories, computes percentages and labels, and then copies this plot's state onto the glyph.
 * Legend and data-sheet glyphs are built afterwards from that finished glyph, with trend-line
 * items placed after the series items. XML reading, XML writing, clone and equals all cover the
 * same fields, and the readers convert older tag layouts into the current fields.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BasePlot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisHelper;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataPointLabelInfo;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.DataSheetGlyph;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 图表的一些属性
 */
public abstract class Plot extends GeneralInfo implements BasePlot {

    private static final long serialVersionUID = 6362269816037714449L;
    public static final String XML_TAG = "Plot";
    
    /**
     * These are the axis names accepted by getAxis(String); any other string, including null,
     * makes that method return null.
     */
    public static final String X_AXIS = "xAxis";
    public static final String Y_AXIS = "yAxis";
    public static final String SECOND_AXIS = "secondAxis";
    
    /**
     * This is the starting value of combinedSize and also the fallback when the "combinedSize"
     * attribute is missing from XML.
     */
    public final static int DEFAULT_SIZE = 50;

    /*
    * 默认图的大小（组合图时用的）
    * */
    protected double combinedSize = DEFAULT_SIZE;

    // 用于区别y轴和second轴
    private static final int Y_INT_AXIS = 1;
    /**
     * These indices are used by getAxis(int): 1 selects the y axis and 2 the second axis, while
     * every other value, including 0 and negatives, falls through to the x axis.
     */
    private static final int SECOND_INT_AXIS = 2;

    /** 标记点大小 */
    protected static final double MARKERSIZE = 0.8;
    /**
     * May be null. createLegendGlyph creates one on demand, resetNullLegendAttr clears it, and
     * writeXML skips it while it is null.
     */
    private Legend legend;

    /**
     * Supplies every per-series attribute the plot looks up: color, alpha, background, line style,
     * marker type, axis position, trend lines and label info. The setter and the XML readers
     * replace it as a whole object.
     */
    private ConditionCollection conditionCollection = new ConditionCollection();
    // 超级链接
    private NameJavaScriptGroup hotHyperLink;
    /**
     * Starts as the default tooltip from getDefaultTooltipStyle. The readers may swap it back to
     * that default when they meet an old-style tooltip text.
     */
    private AttrContents hotTooltipStyle = getDefaultTooltipStyle();
    // 自动刷新时间（自动刷新使用）
    private int autoRefreshPerSecond = 0;
    // 是否支持图表拖动，默认是false
    private boolean seriesDragEnable = false;
    // 空值是否断开
    private boolean isNullValueBreak = true;
    // 是否图表填充风格
    private AttrFillStyle plotFillStyle = new AttrFillStyle();
    /**
     * Copied to the glyph and written as an Attr attribute. The XML readers force it to 2 when a
     * shadow color, a visible outer light or the isHighChart flag is present.
     */
    private int plotStyle = 0;
    // 值的单位 //值对应到左边轴的含义的时候的单位
    protected String showUnit;
    // 当值对应到右边轴的时候的单位
    protected String secondShowUnit;
    /**
     * 数据表
     */
    private DataSheet dataSheet = new DataSheet();

    /**
     * Plots start with no border color and border style 0, overriding whatever GeneralInfo sets
     * up.
     */
    public Plot() {
        this.setBorderColor(null);
        this.setBorderStyle(0);
    }

    /**
     * 设置显示单位
     * @param unit 单位.
     */
    public void setShowUnit(String unit) {
        this.showUnit = unit;
    }

    /**
     * 设置显示单位
     * @param unit 单位.
     */
    public void setSecondShowUnit(String unit) {
        this.secondShowUnit = unit;
    }


	/**
     * 创建图例属性
     * @param legend 图例
     */
    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    /**
     * 得到图例属性
     * @return  图例属性
     */
    public Legend getLegend() {
        return legend;
    }

    public DataSheet getDataSheet() {
        return dataSheet;
    }

    /**
     * 设置热点链接属性
     * @param hyperlink 热点链接
     */
    public void setHotHyperLink(NameJavaScriptGroup hyperlink) {
        this.hotHyperLink = hyperlink;
    }


    /**
     * 得到热点链接属性
     * @return  热点链接
     */
    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    /**
     * The value is passed on to the glyph in install4PlotGlyph.
     */
    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    /**
     * 设置图表填充风格，可能是纹理，也可能是渐变色
     * @param plotFillStyle 图表填充风格
     */
    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    /**
     * 获取图表填充风格
     * @return 图表填充风格
     */
    public AttrFillStyle getPlotFillStyle() {
        return this.plotFillStyle;
    }


    /**
     * 设置热点提示的属性
     * @param tipStyle 热点提示
     */
    public void setHotTooltipStyle(AttrContents tipStyle) {
        this.hotTooltipStyle = tipStyle;
    }

    /**
     * 得到热点提示
     * @return 热点提示
     */
    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }
    
    /**
     * Ignored in the base class, which matches isInteractiveAxisTooltip always answering false
     * here.
     */
    public void setInteractiveAxisTooltip(boolean isInteractiveAxisTooltip) {}
    
    public boolean isInteractiveAxisTooltip() {
        return false;
    }

    /**
     * 设置是否为空值断开
     * @param nvb 是否空制断开
     */
    public void setNullValueBreak(boolean nvb) {
        this.isNullValueBreak = nvb;
    }

    /**
     * 是否为空值断开
     * @return 是否为空值断开
     */
    public boolean isNullValueBreak() {
        return this.isNullValueBreak;
    }

    /**
     * 设置序列属性
     * @param collection 条件集合
     */
    public void setConditionCollection(ConditionCollection collection) {
        this.conditionCollection = collection;
    }

    /**
     * 得到序列属性
     * @return 条件集合
     */
    public ConditionCollection getConditionCollection() {
        return this.conditionCollection;
    }

	/**
	 * 图表属性中output类型选择项获取区分属性
	 * @return 类的简单名
	 */
	public String getPlotDetailType() {
		// Uses the runtime class, so each subclass reports its own simple name without overriding
		// this method.
		return this.getClass().getSimpleName();
	}

    /**
     * 创建图表大块
     * @param cd 图表数据
     * @return 图表大块
     */
    public abstract PlotGlyph createPlotGlyph(ChartData cd);

    /**
     * 是否支持趋势线
     * @return 返回是否支持趋势线
     */
    public boolean isSupportTrendLine() {
    	return false;
    }
    
    /**
     * 是否支持坐标提示
     * @return  是否支持
     */
    public boolean isSupportAxisTip(){
        return  false;
    }

    /**
     * 是否支持坐标翻转
     * @return  是否支持
     */
    public boolean isSupportAxisReverse(){
        return false;
    }


    /**
     * 是否需要分析线面板
     * @return  是否需要
     */
    public boolean needAnalysisLinePane(){
        // With the base getyAxis returning null, the instanceof test fails, so the answer in the
        // base class comes only from isSupportTrendLine.
        return this.isSupportTrendLine() || this.getyAxis() instanceof ValueAxis;
    }

    /**
     * 是否支持交互Tooltip面板
     * @return 是否支持
     */
    public boolean isSupportTooltipInInteractivePane() {
        return true;
    }
    
    /**
     * 坐标轴是否支持设置区间背景
     * @return 是否支持
     */
    public boolean isSupportIntervalBackground() {
        return false;
    }
    
    public boolean isOnlyIntervalBackground(){
    	return false;
    }
    
    /**
     * 是否支持plotStyle的边框属性
     * @return 是否支持
     */
    public boolean isSupportBorder() {
    	return false;
    }

    /**
     * 为图表顺便添加各序列
     * @param plotGlyph 图表glyph
     * @param data 图表数据
     */
    public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // plot中的各序列维护出来
        addSeries2PlotGlyph(plotGlyph, data);
        // 图表序列是否支持拖拽
        int len = plotGlyph.getSeriesSize();
        // The drag flag is pushed to each series only when the plot type supports dragging;
        // otherwise the series keep whatever flag they were created with.
        for (int i = 0; i < len; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            if (isSupportSeriesDrag()) {
                series.setSeriesDragEnable(this.seriesDragEnable);
            }
        }
        if (isSupportSeriesDrag()) {
        	plotGlyph.setSeriesDragEnable(this.seriesDragEnable);
        }
        // 再维护相关的条件属性
        plotGlyph.setGeneralInfo(this);
        plotGlyph.setConditionCollection(getConditionCollection());
        // 以及热点链接，热点提示，是否空值断开
        plotGlyph.setHotHyperLink(hotHyperLink);
        plotGlyph.setHotTooltipStyle(hotTooltipStyle);
        plotGlyph.setIsNullValueBreak(isNullValueBreak);
        plotGlyph.setAutoRefreshPerSecond(autoRefreshPerSecond);
        // 还有图表填充风格
        plotGlyph.setPlotFillStyle(plotFillStyle);
        plotGlyph.setPlotStyle(plotStyle);
    }

    /**
     * 创建图例glyph
     * @param plotGlyph 图表对象
     * @return 图例glph
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // Creating the legend here changes this plot, so a later writeXML will emit a Legend that
        // was never set explicitly.
        if (this.legend == null) {
            this.legend = new Legend();
        }
        return this.legend.createLegendGlyph(createLegendItems(plotGlyph));
    }

    public DataSheetGlyph createDataSheetGlyph(PlotGlyph plotGlyph) {
        // Builds its rows from the same legend items used for the legend. Returns null only when
        // there is no data sheet object.
        if (this.dataSheet != null) {
        	return this.dataSheet.createDataSheetGlyph(plotGlyph, createLegendItems(plotGlyph));
        }else {
        	return null;
        }
    }

    /**
     * 创建legend的items
     * @param plotGlyph 图表对应的glyph
     * @return legend的items
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
    	// A null glyph yields an empty array rather than an exception, so callers can pass the
    	// result straight on.
    	if (plotGlyph == null){
    		return new LegendItem[0];
    	}
        return createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
    }

    /**
     * 用给定的序列数创建图例项
     *
     * @param plotGlyph   图表对应的glyph
     * @param seriesCount 给定的序列数
     * @return legend的items
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph, int seriesCount) {
        // The array holds one slot per series plus one per trend line across all series. For
        // example, 3 series where series 0 has two trend lines gives 5 slots: indexes 0 to 2 for
        // the series and 3 to 4 for the trend lines.
        LegendItem[] items = new LegendItem[seriesCount + getTrendLineNumber(plotGlyph)];
        // These per-series default colors are handed to the condition lookups, which fall back on
        // them when no color attribute overrides the series.
        Color[] colors = plotGlyph.createColors4Series();
        // i walks the glyph's series and j mirrors it, so series items fill the array from index 0
        // in series order.
        for (int i = 0, j = 0; i < plotGlyph.getSeriesSize(); i++, j++) {
            items[j] = new LegendItem(plotGlyph.getSeries(i).getSeriesName());
            items[j].setLineMarkerIcon(getLegendMarkerIcon(plotGlyph.getSeries(i), colors));
        }
        // 趋势线的图例项排在序列之后
        addTrendLine2LegendItem(plotGlyph, items);
        // Slots filled by addTrendLine2LegendItem come last, matching the count added by
        // getTrendLineNumber.
        return items;
    }

    /**
     * The default tooltip shows ${VALUE}. Numbers use "#.##", so 3.14159 shows as "3.14".
     * Percentages use "#0.##%", so 0.1234 shows as "12.34%".
     */
    private AttrContents getDefaultTooltipStyle() {
        AttrContents contents = new AttrContents("${VALUE}");
        contents.setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##"));
        contents.setPercentFormat(new CoreDecimalFormat(new DecimalFormat("#0.##%"), "#0.##%"));
        return contents;
    }

    /*
     * 判断用原来的旧的tip
     */
    private boolean isUseOldTip(String tip) {
        // A tip counts as old, and is replaced by the default, only if it is not new and either
        // lacks ${SERIES} or ${CATEGORY}, or contains the legacy
        // "${SERIES}${BR}${CATEGORY}:${VALUE}" pattern. For example, "${SERIES}:${VALUE}" is old,
        // "${SERIES} ${CATEGORY}" is kept, and any tip with ${PERCENT} is kept.
        if (isNewToolTip(tip)) {
            return false;
        }
        return tip.indexOf("${SERIES}") < 0 || tip.indexOf("${CATEGORY}") < 0 ||
            tip.indexOf("${SERIES}${BR}${CATEGORY}:${VALUE}") >= 0;
    }

    /*
     * 新的tip含有有新百分比或者${ADDRESS}，则判断为新的tip
     */
    private boolean isNewToolTip(String tip) {
        // An empty tip counts as new, so it is kept as is.
        return StringUtils.isEmpty(tip) || tip.indexOf("${PERCENT}") != -1 || tip.indexOf("${ADDRESS}") != -1;
    }

    /**
     * Sums the size of each series' trend-line attribute, one increment per entry. Series with no
     * trend lines add nothing.
     */
    private int getTrendLineNumber(PlotGlyph pg) {
        int number = 0;
        for (int i = 0; i < pg.getSeriesSize(); i++) {
            AttrTrendLine atl = getSeriesTrendLine(pg, i);
            if (atl != null) {
                for (int j = 0; j < atl.size(); j++) {
                    number++;
                }
            }
        }
        return number;
    }

    /**
     * Looks the attribute up through the per-series collection hook, with no default colors. The
     * result is null when the series has no trend lines.
     */
    private AttrTrendLine getSeriesTrendLine(PlotGlyph pg, int i) {
        AttrTrendLine atl = (AttrTrendLine) getSeriesIndexConditionCollection(i).getDataSeriesCondition(AttrTrendLine.class, pg.getSeries(i), new Color[0]);
        return atl;
    }

    /**
     * createLength starts at the series count, so trend-line items go straight after the series
     * items. The walk visits series and entries in the same order getTrendLineNumber counts them,
     * so it fills exactly the slots that were reserved.
     */
    private void addTrendLine2LegendItem(PlotGlyph pg, LegendItem[] items) {
        int createLength = pg.getSeriesSize();
        for (int i = 0; i < pg.getSeriesSize(); i++) {
            AttrTrendLine atl = (AttrTrendLine) getSeriesIndexConditionCollection(i).getDataSeriesCondition(AttrTrendLine.class, pg.getSeries(i), new Color[0]);
            if (atl != null) {
                for (int j = 0; j < atl.size(); j++) {
                    ConditionTrendLine ctl = (ConditionTrendLine) atl.get(j);
                    items[createLength] = new LegendItem(ctl.getLine().getTrendLineName());
                    // 图例中的颜色根据趋势线的属性设置作相应的改变
                    LineStyleInfo si = ctl.getLine().getLineStyleInfo();
                    // The trend line's legend icon is colored from the line color in its style
                    // info and uses a NullMarker, so it shows no marker shape.
                    items[createLength].setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(si.getAttrLineColor().getSeriesColor()), 1, new NullMarker()));
                    createLength++;
                }
            }
        }
    }

    /**
     * 处理图表中公式的条件状态等
     *
     * @param calculator 执行者
     */
    public void dealFormula(Calculator calculator) {
        // Skipped when there is no condition collection, so formula evaluation is a no-op for such
        // a plot.
        if (this.getConditionCollection() != null) {
            this.getConditionCollection().dealFormula(calculator);
        }
    }


    /**
     * 创建图表各序列条件状态之间的依赖
     *
     * @param sqList     列表
     * @param calculator 执行者
     */
    public void buidExecuteSequenceList(List sqList, Calculator calculator) {
        // Lets the conditions add their formula dependencies to sqList; nothing is added when the
        // collection is null.
        if (this.getConditionCollection() != null) {
            this.getConditionCollection().buidExecuteSequenceList(sqList, calculator);
        }
    }

    /**
     * 修改图标中的公式
     *
     * @param mcr 行列号
     */
    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        // Both the condition formulas and the hotspot link formulas are passed mcr, so references
        // in either stay in step.
        if (this.getConditionCollection() != null) {
            this.getConditionCollection().modFormulaString(mcr);
        }
        if (hotHyperLink != null) {
            hotHyperLink.modFormulaString(mcr);
        }
    }

    /**
     * Fills the icon from the series background and alpha. Both lookups are dereferenced directly,
     * so the collection is expected to return a value for AttrBackground and AttrAlpha.
     */
    protected void dealCondition(LineMarkerIcon lmi,
                                 DataSeries ds, Color[] seriesColor) {

        AttrBackground bg = (AttrBackground) this.getConditionCollection().
                getDataSeriesCondition(AttrBackground.class, ds, seriesColor);
        lmi.setBackground(bg.getSeriesBackground());
        AttrAlpha aa = (AttrAlpha) this.getConditionCollection().
                getDataSeriesCondition(AttrAlpha.class, ds, seriesColor);
        lmi.setAlpha(aa.getAlpha());
    }

    /**
     * Works like dealCondition, but paints the icon with the solid AttrColor color instead of the
     * background attribute.
     */
    protected void dealColorCondition(LineMarkerIcon lmi, DataSeries ds, Color[] seriesColor) {
        AttrColor ac = (AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, seriesColor);
        lmi.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
        AttrAlpha aa = (AttrAlpha) this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, ds, seriesColor);
        lmi.setAlpha(aa.getAlpha());
    }

    /**
     * The icon gets the series color, the line style and a marker whose shape comes from
     * AttrMarkerType. The marker is filled with the same color, so line and marker match in the
     * legend.
     */
    private void dealMarkerStyle(LineMarkerIcon lmi, DataSeries ds, Color[] seriesColor) {
        AttrColor ac = (AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, seriesColor);
        lmi.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
        AttrLineStyle als = (AttrLineStyle) this.getConditionCollection().getDataSeriesCondition(AttrLineStyle.class, ds, seriesColor);
        lmi.setLineStyle(als.getLineStyle());

        AttrMarkerType amt = (AttrMarkerType) this.getConditionCollection().getDataSeriesCondition(AttrMarkerType.class, ds, seriesColor);

        Marker legendMarker = MarkerFactory.createMarker(amt.getMarkerType()); // 创建legend中的marker类型（形状）

        // 用设定的颜色填充marker
        legendMarker.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
        legendMarker.setPlotBackground(Marker.SCATTER_PLOT_BACKROUNG);
        lmi.setMarker(legendMarker);
    }

    /**
     * 创建普通的legend的icon，不需要marker属性
     *
     * @param ds 序列
     * @return legend的图标
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] seriesColor) {
        // This is the icon used by the base createLegendItems: background and alpha only, with no
        // marker.
        LineMarkerIcon lmi = new LineMarkerIcon();
        dealCondition(lmi, ds, seriesColor);
        return lmi;
    }

    /**
     * 创建需要marker的legend的icon
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries ds, Color[] seriesColor) {
        // The order matters. dealMarkerStyle sets color, line style and marker, then
        // dealLineCondition sets the color again and adds the alpha, which dealMarkerStyle does
        // not set.
        LineMarkerIcon lmi = new LineMarkerIcon();
        dealMarkerStyle(lmi, ds, seriesColor);
        dealLineCondition(lmi, ds, seriesColor);
        return lmi;
    }

    /**
     * 处理线条的条件属性
     *
     * @param lmi 图例图标
     * @param ds  序列
     * @param seriesColor 序列默认颜色
     */
    protected void dealLineCondition(LineMarkerIcon lmi, DataSeries ds, Color[] seriesColor) {

        // Uses the series color and alpha, leaving any line style and marker already on the icon
        // untouched.
        AttrColor ac = (AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, seriesColor);
        lmi.setBackground(ColorBackground.getInstance(ac.getSeriesColor()));
        AttrAlpha aa = (AttrAlpha) this.getConditionCollection().getDataSeriesCondition(AttrAlpha.class, ds, seriesColor);
        lmi.setAlpha(aa.getAlpha());
    }
    

    /**
     * 为图表预览构造序列
     *  @param plotGlyph 图表glyph
     *  @param data 图表数据
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Adds every series in the data. The cast means data must be a NormalChartData.
        addSeriesByIndex(0, ((NormalChartData) data).getSeriesCount(), plotGlyph, data);
    }

    /**
     * 创建空图表数据
     * @return 图表数据
     */
    public ChartData createNullChartData() {
        // One category, one series and one value, each an empty string, so a chart can be built
        // before real data exists.
        ChartData chartData = new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
        return chartData;
    }

    /**
     * 创建图表上的数据点
     * @return 点图
     */
    protected DataPoint createDataPoint() {
        // This is a factory hook. addSeriesByIndex creates every point through it, so a subclass
        // can supply its own DataPoint type.
        return new DataPoint();
    }

    /**
     * 创建数据序列
     * @param seriesIndex 序列索引
     * @return 序列
     */
    protected DataSeries createDataSeries(int seriesIndex) {
        // This is a factory hook for the series object. It receives the rebased glyph index, not
        // the data index.
        return new DataSeries(seriesIndex);
    }

    /**
     * 图表将startIndex到endIndex的序列添加到图表glyph上
     * @param startIndex 开始处
     * @param endIndex 结束处
     * @param plotGlyph 图表glyph
     * @param data 图表数据
     */
    protected void addSeriesByIndex(int startIndex, int endIndex, PlotGlyph plotGlyph, ChartData data) {
        // A null data object gives a series count of 0, so no series are added, but percentages
        // and labels are still computed for the glyph.
        NormalChartData sdata = (NormalChartData) data;
        // 确定每个序列的名字
        int seriesCount = sdata == null ? 0 : sdata.getSeriesCount();
        // Glyph series are renumbered from 0. For example, with startIndex 2, endIndex 5 and 4
        // series in the data, data series 2 and 3 become glyph series 0 and 1.
        for (int i = startIndex; i < endIndex && i < seriesCount; i++) {
            DataSeries ds = createDataSeries(i - startIndex);
            ds.setSeriesName(Utils.objectToString(sdata.getSeriesPresentLabel(i)));
            plotGlyph.addSeries(ds);
            // Each series gets one data point per category label, in category order, so point j of
            // every series refers to category j.
            for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
                DataPoint dp = createDataPoint();
                dp.setCategoryIndex(j);
                dp.setSeriesIndex(i - startIndex);

                // 得到点数据点的值
                double value = 0d;
                if (i < sdata.getSeriesCount() && j < sdata.getCategoryLabelCount()) {
                    // A null cell keeps value 0 and sets the null flag.
                    // createDataLabel4EverySeries later skips labels for such points.
                    Number number = sdata.getValueAt(i, j);
                    if (number != null) {
                        value = number.doubleValue();
                    } else {
                        dp.setValueIsNull(true);
                    }
                    dp.setValue(value);
                    // Stores the scaled value next to the raw one. A null cell is scaled from 0.
                    dealValueByUnit(dp, value);
                }
                if (j < sdata.getCategoryLabelCount()) {
                    dp.setCategoryName(Utils.objectToString(sdata.getCategoryPresentLabel(j)));
                    dp.setCategoryOriginalName(Utils.objectToString(sdata.getCategoryOriginalLabel(j)));
                }
                if (i < sdata.getSeriesCount()) {
                    dp.setSeriesName(Utils.objectToString(sdata.getSeriesPresentLabel(i)));
                    dp.setSeriesOriginalName(Utils.objectToString(sdata.getSeriesOriginalLabel(i)));
                }

                // This runs after the category index is set, because the second- and third-level
                // category lookup depends on it.
                addMoreCate2DataPoint(dp, sdata);
                ds.addDataPoint(dp);
            }
        }
        // 最后维护DataPoint种的百分比和DataPoint的标签
        createDataPointLabel(plotGlyph);
    }

    /**
     * Divides by the factor AxisHelper returns for the unit text. Points whose axis position
     * condition is AXIS_RIGHT use secondShowUnit. A blank unit divides by 1, so the value is
     * unchanged.
     */
    private void dealValueByUnit(DataPoint dp, double value) {
        if (dp != null) {
            String unit = this.showUnit;
            DataSeriesCondition ap = getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, dp);
            if (ap != null && ComparatorUtils.equals(((AttrAxisPosition) ap).getAxisPosition(), ChartAxisPosition.AXIS_RIGHT)) {
                unit = secondShowUnit;
            }

            double divideUnit = 1;
            if (StringUtils.isNotBlank(unit)) {
                divideUnit = AxisHelper.getDivideUnit(unit);
            }
            dp.setValueByUnit(value / divideUnit);
        }
    }


    /**
     * Maps the flat category index onto nested second- and third-level categories. With 12
     * categories, 2 third-level and 3 second-level entries, sThreshold is 6 and fsThreshold is 2,
     * so category 9 gives fsNumber 1 and sNumber (9-6)/2 = 1.
     */
    private void addMoreCate2DataPoint(DataPoint dp, NormalChartData sdata) {
        Object[] secondCate = sdata.getSecondCates();
        // Without second-level categories nothing is set, even if third-level categories exist.
        if (secondCate == null || secondCate.length == 0) {
            return;
        }

        int number = dp.getCategoryIndex();
        int categoryLabelCount = sdata.getCategoryLabelCount();
        int secondCates = Math.max(1, secondCate == null ? 1 : secondCate.length);
        Object[] thirdCate = sdata.getThirdCates();
        int thirdCates = Math.max(1, thirdCate == null ? 1 : thirdCate.length);

        // Math.max(1, ...) keeps both divisors at least 1 when there are fewer categories than
        // groups. For example, 2 categories with 3 third-level entries give 2/3 = 0, which becomes
        // 1.
        int sThreshold = Math.max(1, categoryLabelCount / thirdCates);//三重阈值
        int fsThreshold = Math.max(1, sThreshold / secondCates);//二重阈值
        int fsNumber = number / sThreshold;//三重位置
        int sNumber = (number - fsNumber * sThreshold) / fsThreshold;//二重位置

        // sNumber can exceed the second-level array when the counts do not divide evenly; such
        // points get no second-level category.
        if (secondCate != null && secondCate.length > 0 && sNumber < secondCate.length) {
            Object obj = secondCate[sNumber];
            if (obj != null) {
                dp.setSecondCate(Utils.objectToString(obj));
            }
        }
        // With no third-level array this is skipped. thirdCates is then forced to 1, so every
        // point has fsNumber 0 within a single group.
        if (thirdCate != null && thirdCate.length > 0 && fsNumber < thirdCates) {
            Object obj = thirdCate[fsNumber];
            if (obj != null) {
                dp.setThirdCate(Utils.objectToString(obj));
            }
        }
    }

    /**
     * 最后维护DataPoint种的百分比和DataPoint的标签
     * @param plotGlyph 图表glyph
     */
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        // Percentages are computed first so the label text built next can include them.
        plotGlyph.calculateDataPointPercentValue();
        createDataLabel4EverySeries(plotGlyph);
    }

    /**
     * Each series is labelled with its own condition collection from
     * getSeriesIndexConditionCollection, so subclasses can style series separately.
     */
    protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
        int serieCount = plotGlyph.getSeriesSize();
        for (int i = 0; i < serieCount; i++) {
            DataSeries ds = plotGlyph.getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // if dp's value is null, we don't dataLable
                if (dp.isValueIsNull()) {
                    continue;
                }
                // Non-null points only, so an empty cell never shows a label.
                createDataLabel4DataPointWithCondition(dp, getSeriesIndexConditionCollection(i));
            }

        }
    }

    /**
     * The base class returns the shared collection for every index; the parameter exists for
     * subclasses that keep per-series collections.
     */
    protected ConditionCollection getSeriesIndexConditionCollection(int seriesIndex) {
        return getConditionCollection();
    }

    /**
     * 给dp设置值dataLabel,而且要修改dp的dataLabel区间
     *
     * @param dp 数据点
     * @param cc 条件集合
     */
    protected void createDataLabel4DataPointWithCondition(DataPoint dp, ConditionCollection cc) {
        // 先创建一个默认的属性
        DataPointLabelInfo dpInfo = new DataPointLabelInfo();
        // Starts from default label info and lets the matching conditions overwrite it for this
        // point. The empty color array means no default series colors are supplied.
        cc.changeStyleConditionWithInfo(dpInfo, dp, new Color[0]);
        // 饼图的标签中去掉${CATEGORY}之前的部分
        String seriesLabel = dpInfo.getSeriesLabel();
        if (ComparatorUtils.equals(dp.getType(), "DataPoint4Pie") && seriesLabel != null && seriesLabel.contains("${CATEGORY}")) {
            // Math.min keeps the cut inside the string when the placeholder ends the label after
            // other text. For example, "A${CATEGORY}" is 12 characters, the cut would be 13, and
            // the result is "".
            int categoryIndex = seriesLabel.indexOf("${CATEGORY}");
            int length = "${CATEGORY}".length();
            boolean hasMoreText = seriesLabel.length() > length;
            // This drops the placeholder, the text before it and one following separator
            // character if more text exists. For example, "${CATEGORY} ${VALUE}" becomes
            // "${VALUE}", and a label of just "${CATEGORY}" becomes "".
            dpInfo.setSeriesLabel(seriesLabel.substring(Math.min(seriesLabel.length(), categoryIndex + length + (hasMoreText ? 1 : 0))));
        }

        // The glyph takes its position and style from the same conditions. It is attached to the
        // point only when the text is non-empty, so an empty label leaves the point without one.
        TextGlyph dataLabel = new TextGlyph();
        dataLabel.setVisible(true);
        // 同时修改text的显示位置
        cc.changeStyleConditionWithInfo(dataLabel, dp, new Color[0]);

        // 获取标签文字
        String rtext = dpInfo.createLabelText(dp);

        if (StringUtils.isNotEmpty(rtext)) {
            dataLabel.setText(rtext);
            dataLabel.setVisible(true);
            dataLabel.setTextAttr(dpInfo.getTextAttr());
            dp.setDataLabel(dataLabel);
        }
    }

    /**
     * The map variant evaluates conditions against dp4m but builds the text from dp with
     * createLabelText4Map. It skips the pie placeholder trimming.
     */
    protected void createDataLabelWithDataPoint4Map(DataPoint dp, DataPoint4Map dp4m) {
        // 先创建一个默认的属性
        DataPointLabelInfo dpInfo = new DataPointLabelInfo();
        getConditionCollection().changeStyleConditionWithInfo(dpInfo, dp4m, new Color[0]);
        TextGlyph dataLabel = new TextGlyph();
        dataLabel.setVisible(true);
        // 同时修改text的显示位置
        getConditionCollection().changeStyleConditionWithInfo(dataLabel, dp4m, new Color[0]);

        // 获取地图标签文字
        String rtext = dpInfo.createLabelText4Map(dp);

        if (StringUtils.isNotEmpty(rtext)) {
            dataLabel.setText(rtext);
            dataLabel.setVisible(true);
            dataLabel.setTextAttr(dpInfo.getTextAttr());
            dp.setDataLabel(dataLabel);
        }
    }

    /**
     * 获取图形的大小
     */
    public double getCombinedSize() {
        // The size used when this plot is part of a combined chart. It defaults to DEFAULT_SIZE
        // and is read and written as the "combinedSize" attribute.
        return this.combinedSize;
    }

    /**
     * 设置combined size
     *
     * @param t 比例
     */
    public void setCombinedSize(double t) {
        this.combinedSize = t;
    }

    /**
     * 是否存在点类型属性
     */
    public DataSeriesCondition exsitMarkerType() {
        // Looks only at the default attribute, not at per-series conditions. Returns null when the
        // default attribute is missing or has no marker type.
        ConditionAttr ca = getConditionCollection().getDefaultAttr();

        return (ca != null) ? (DataSeriesCondition) ca.getExisted(AttrMarkerType.class) : null;
    }

    /**
     * 判断是否存在线型属性
     */
    public boolean isExsitLineStyle() {
        // Like exsitMarkerType, this checks only the default attribute, and a missing default
        // attribute gives false.
        ConditionAttr ca = getConditionCollection().getDefaultAttr();

        return (ca != null && ca.getExisted(AttrLineStyle.class) != null);
    }

    /**
     * 数据中得到一个合适的最大值注意是数据集中值，而不是图的某个最大长度
     * @param cd 图表数据
     * @param pos 坐标轴位置
     * @return 合适的最大值
     */
    public double getMaxValueFromData(ChartData cd, ChartAxisPosition pos) {
        // Covers every series in the data. The cast requires a NormalChartData.
        return getMaxValueFromData(cd, 0, ((NormalChartData) cd).getSeriesCount(), pos);
    }

    /*
     * 是否使用第二坐标轴
     */
    public boolean isUseSecondAxis() {
        // The second axis is used when the default attribute, or any conditional attribute, places
        // series on AXIS_RIGHT. The loop stops at the first right-axis condition it finds.
        boolean isAxisRight = false;

        // getDefaultAttr is dereferenced directly here, unlike in exsitMarkerType, so a default
        // attribute must be present.
        AttrAxisPosition axisPosition = (AttrAxisPosition) getConditionCollection().getDefaultAttr().getExisted(AttrAxisPosition.class);
        if (axisPosition != null) {
            // 默认属性在右轴则第二坐标轴存在
            isAxisRight = ComparatorUtils.equals(axisPosition.getAxisPosition(), ChartAxisPosition.AXIS_RIGHT);
        }

        // 任一条件属性在右轴也使用第二坐标轴
        ConditionCollection dc = getConditionCollection();
        int arrayLen = dc.getConditionAttrSize();
        for (int i = 0; i < arrayLen; i++) {
            AttrAxisPosition attr = (AttrAxisPosition) dc.getConditionAttr(i).getExisted(AttrAxisPosition.class);
            if (!(attr == null) && ComparatorUtils.equals(ChartAxisPosition.AXIS_RIGHT, attr.getAxisPosition())) {
                isAxisRight = true;
                break;
            }
        }
        return isAxisRight;
    }

    /**
     * 规则 范围闭合
     *
     * @param startIndex 序列开始索引
     * @param endIndex   序列结束索引
     * @param cd     数据
     * @return 最大值
     */
    public double getMaxValueFromData(ChartData cd, int startIndex,
                                      int endIndex, ChartAxisPosition pos) {

        // max starts at 0, so data that is entirely negative yields 0. Only series whose axis
        // position equals pos count, and i runs from startIndex while below both endIndex and the
        // series count.
        double max = 0d;

        NormalChartData sdata = (NormalChartData) cd;

        for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
            for (int i = startIndex; i < sdata.getSeriesCount()
                    && i < endIndex; i++) {
                Number number = sdata.getValueAt(i, j);

                // The axis-position lookup result is dereferenced, so the collection must return
                // an AttrAxisPosition for each series index.
                AttrAxisPosition ap = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i);

                if (number != null && ComparatorUtils.equals(ap.getAxisPosition(), pos)) {
                    max = (number.doubleValue() > max) ? number.doubleValue()
                            : max;
                }
            }
        }

        // The minimum here is taken over all series, not only startIndex..endIndex. When it equals
        // max, 10 is added so the axis range is not empty. For example, all-zero data gives min 0,
        // max 0 and a result of 10.
        max = (max == getMinValueFromData(sdata, false, pos)) ? max + 10d : max;
        return max;
    }


    /**
     * 数据中得到一个合适的最小值注意是数据集中值，而不是图的某个最小长度
     * @param cd 图表数据
     * @param useFlag 是否使用flag标志
     * @param pos 坐标
     * @return 合适的最小值
     */
    public double getMinValueFromData(ChartData cd, boolean useFlag, ChartAxisPosition pos) {
        // With useFlag false, min starts at 0, so data that is entirely positive returns 0. With
        // useFlag true, only values strictly between 0 and 1 count: 0.2, 0.5 and 3 give 0.2, while
        // 2 and 3 give 1.
        double min = 0d;

        NormalChartData sdata = (NormalChartData) cd;

        if (useFlag) {
            min = Double.MAX_VALUE;
        }

        for (int j = 0; j < sdata.getCategoryLabelCount(); j++) {
            for (int i = 0; i < sdata.getSeriesCount(); i++) {
                Number number = sdata.getValueAt(i, j);
                AttrAxisPosition ap = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i);

                if (number != null && ComparatorUtils.equals(ap.getAxisPosition(), pos)) {
                    if (!useFlag) {
                        min = (number.doubleValue() < min) ? number.doubleValue()
                                : min;
                    } else {
                        double t = number.doubleValue();
                        if (t < min && t > 0d && t < 1d) {
                            min = t;
                        }
                    }
                }
            }
        }

        // Double.MAX_VALUE remains only in useFlag mode when no value fell in (0, 1), and then 1
        // is returned.
        min = (min == Double.MAX_VALUE) ? 1d : min;
        return min;
    }


    /**
     * 是否和obj相似
     *
     * @param obj 和obj相似
     * @return 是否相似
     */
    public boolean match4GUI(Plot obj) {
        // Only the runtime class names are compared; no settings are checked.
        if (obj == null) {
            return false;
        } else {
            return ComparatorUtils.equals(this.getClass().getName(), obj.getClass().getName());
        }
    }
    
    /**
     * 和ChartTypePane中的type做比较
     * @param chosenPlot 设计态的plot
     * @return 是否匹配
     */
    public abstract boolean matchPlotType(Plot chosenPlot);

    /**
     * 清除图表属性，到图表没有序列属性和缺省属性等
     *
     * @param plot 原来图表
     */
    public void clearConditionAttrAndRenewLegend(Plot plot) {
        // Conditions are cleared even when plot is null. The old legend is reused as the same
        // object, not a copy, so both plots then share it.
        this.getConditionCollection().clearConditionAttr();
        if (plot == null) {
            return;
        }
        // 如果原图表的legend不为空则沿用，否则新建一个
        if (plot.getLegend() != null) {
            this.setLegend(plot.getLegend());
        } else {
            this.setLegend( new Legend());
        }
    }

    /**
     * After this, createLegendGlyph will create a fresh default legend on its next call.
     */
    public void resetNullLegendAttr() {
        this.setLegend(null);
    }

    /**
     * 是否是坐标图形
     * @return   表的型是否是坐标型
     */
    public boolean isHaveAxis() {
        return true;
    }

    public Axis getAxis(int index) {
        Axis axis = null;

        // Only indices 1 and 2 are special; every other value returns the x axis.
        switch (index) {
            case Y_INT_AXIS: {
                axis = this.getyAxis();
                break;
            }
            case SECOND_INT_AXIS: {
                axis = this.getSecondAxis();
                break;
            }
            default: {
                axis = this.getxAxis();
                break;
            }
        }
        return axis;
    }

    public Axis getAxis(String axisName) {
    	// ComparatorUtils.equals is used so that a null axisName simply matches nothing.
    	if(ComparatorUtils.equals(X_AXIS, axisName)) {
    		return this.getxAxis();
    	} else if(ComparatorUtils.equals(Y_AXIS, axisName)) {
			return this.getyAxis();
		} else if(ComparatorUtils.equals(SECOND_AXIS, axisName)) {
			return this.getSecondAxis();
		} else {
			return null;
		}
    }

    /**
     * The base plot has no axes. The getters return null and the setters below ignore their
     * argument, so only axis-based subclasses store axes.
     */
    public Axis getxAxis() {
        return null;
    }

    public void setxAxis(Axis xAxis) {
        //do nothing
    }

    public Axis getyAxis() {
        return null;
    }

    public void setyAxis(Axis yAxis) {
        //do nothing
    }

    public Axis getSecondAxis() {
        return null;
    }

    public void setSecondAxis(Axis secondAxis) {
        // do nothing
    }

    /**
     * The stored flag is written to XML even for plots that do not support dragging.
     */
    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * Reports true only when the flag is set and the plot type supports dragging, which the base
     * class never does.
     */
    public boolean isSeriesDragEnable() {
        return this.seriesDragEnable && isSupportSeriesDrag();
    }

    /**
     * There are no alert-line pane titles by default.
     */
    public String[] getAlertLinePaneTitle() {
        return new String[0];
    }

    /**
     * 图表是否支持数据表
     * @return 是否支持数据表
     */
    public boolean isSupportDataSheet() {
        // The capability flags from here on are base-class defaults that subclasses override to
        // switch editor features and rendering paths on or off.
        return false;
    }

    /**
     * 图表是否支持更多的类别
     * @return 是否支持多重分类
     */
    public boolean isSupportMoreCate(){
        return false;
    }

    /**
     * 图表序列是否支持配置条件属性
     * @return 图表序列是否支持配置条件属性
     */
    public boolean isSupportDataSeriesAttr() {
        return true;
    }

    
    /**
     * 图表是否支持图标标签
     * @return 图表是否支持图标标签
     */
    public boolean isSupportDataLabelAttr() {
        return true;
    }


    /**
     * Series conditions are enabled by default.
     */
    public boolean isSupportDataSeriesCondition() {
        return true;
    }

    /**
     * 图表是否支持3D
     * @return 图表是否支持3D
     */
    public boolean isSupport3D() {
        return false;
    }

    /**
     * 图表是否支持渐现动画
     * @return 图表是否支持渐现动画
     */
    public boolean isSupportAnimate() {
        return true;
    }


    /**
     * 图表是否支持序列拖动
     * @return  是否支持
     */
    public boolean isSupportSeriesDrag() {
        // Because this is false, install4PlotGlyph never pushes the drag flag in the base class.
        return false;
    }

    /**
     * 是否支持自动刷新
     * 默认都支持自动刷新
     *
     * @return 是否支持自动刷新
     */
    public boolean isSupportAutoRefresh() {
        return true;
    }

    /**
     * Reports whether this plot is drawn in 3D, which is separate from isSupport3D.
     */
    public boolean is3D() {
        return false;
    }

    /**
     * 是否支持分类轴缩放
     *
     * @return  是否支持
     */
    public boolean isSupportZoomCategoryAxis() {
        return false;
    }


    /**
     * 是否支持分类过滤
     *
     * @return  是否支持
     */
    public boolean isSupportCategoryFilter() {
        return true;
    }

    /**
     * 都支持序列过滤
     * @return  是否支持
     */
    public boolean isSupportSeriesFilter() {
        return true;
    }

    /**
     * 是否支持引出线
     * @return  是否支持
     */
    public boolean isSupportLeadLine() {
        return false;
    }


    /**
     * 默认支持标签中显示百分比
     * @return  是否支持
     */
    public boolean isSupportValuePercent() {
        return true;
    }

    /**
     * 默认不支持gis拼接
     * @return 是否支持
     */
    public boolean isSupportAddress4Gis() {
        return false;
    }

    /**
     * Copied to the glyph in install4PlotGlyph and stored as the "autoRefreshPerSecond" attribute,
     * with 0 as the default.
     */
    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public int getAutoRefreshPerSecond() {
        return this.autoRefreshPerSecond;
    }

    /**
     * Each subclass supplies its own sample data for previews.
     */
    public abstract ChartData defaultChartData();

    /**
     * Sample data with second-level categories, using the ChartUtils sample arrays.
     */
    public ChartData defaultSecondMoreCate(){
        NormalChartData data = new NormalChartData(ChartUtils.MORE_SECOND_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_SECOND_VALUES);
        data.setSecondCates(ChartUtils.SECOND_CATE);
        return data;
    }

    /**
     * Sample data with both second- and third-level categories, which addMoreCate2DataPoint
     * resolves per point.
     */
    public ChartData defaultThirdMoreCate(){
        NormalChartData data = new NormalChartData(ChartUtils.MORE_THIRD_CATE, ChartUtils.MORE_SERIES, ChartUtils.MORE_THIRD_VALUES);
        data.setSecondCates(ChartUtils.THIRD_SECOND_CATE);
        data.setThirdCates(ChartUtils.THIRD_CATE);
        return data;
    }

    /**
     * 默认所有的联动都支持。
     *
     * @return 不支持联动的PaneIndex
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        // An empty array means no interactive pane is excluded.
        return new int[0];
    }

    /**
     * 读取XML文件
     *
     * @param reader 读取文件
     */
    public void readXML(XMLableReader reader) {
    	// Parent attributes are read first; readPlotXML then handles this plot's own child tags.
    	super.readXML(reader);
        readPlotXML(reader);
    }

    protected void readPlotXML(XMLableReader reader) {
        // Only child nodes are handled. Unknown tag names are ignored, so extra elements do not
        // stop loading.
        if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
            // "NewSeriesCollection" is taken as is, while "ConditionCollection" goes through the
            // migration in readerCollection.
            if ("NewSeriesCollection".equals(tagName)) {
                this.conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
            } else if ("ConditionCollection".equals(tagName)) {
            	readerCollection(reader);
            } else if ("Legend".equals(tagName)) {
                this.legend = (Legend) reader.readXMLObject(new Legend());
            } else if ("DataSheet".equals(tagName)) {
            	this.dataSheet = (DataSheet) reader.readXMLObject(new DataSheet());
            } else if (isHyperlink(tagName)) {
                this.hotHyperLink = (NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup());
            } else if (tagName.equals("Attr")) {
                readerAttr(reader);
            } else if (tagName.equals("Shadow")) {
            	// The shadow and outer-light objects are read only to decide plotStyle and are
            	// then discarded.
            	Shadow shadow = (Shadow) reader.readXMLObject(new Shadow());
            	if(shadow.getShadowColor() != null) {
            		plotStyle = 2;
            	}
            } else if (tagName.equals("OuterLight")) {
            	OuterLight outer = (OuterLight) reader.readXMLObject(new OuterLight());
            	if(!outer.isNoOuterLight()) {
            		plotStyle = 2;
            	}
            } else if (tagName.equals("newHotTooltipStyle") ||
                       tagName.equals("HotTooltipStyle")) {
                readHotTipStyle(reader, tagName);
            } else if (tagName.equals("newPlotFillStyle")) {
            	// The wrapper element holds the real AttrFillStyle as its child, which this
            	// anonymous reader picks out.
            	reader.readXMLObject(new XMLReadable() {
		
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode()) {
		                    plotFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
						}
					}
				});
            }
        }

    }

    /**
     * 是否是超级链接的标签
     * @param tagName 标签名
     * @return 是否是超级链接
     */
    private boolean isHyperlink(String tagName) {
        // Three tag names are accepted for the hotspot link, and all of them are read as a
        // NameJavaScriptGroup.
        return ComparatorUtils.equals("NameJavaScriptGroup", tagName) || ComparatorUtils.equals("NameHyperlinks", tagName)
                || ComparatorUtils.equals("HyperlinkMap", tagName);
    }

	/**
	 * Converts an older condition collection. A fill style stored in the default attribute moves
	 * onto the plot, a non-zero default alpha is dropped except for RadarPlot, and a default
	 * border is dropped except for PiePlot.
	 */
	private void readerCollection(XMLableReader reader) {
		this.conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
		// 向前兼容：填充风格原先保存在默认属性中，读取后分离到plot上
		AttrFillStyle plotFillStyle = (AttrFillStyle) conditionCollection.getDefaultAttr().getExisted(AttrFillStyle.class);
		if(plotFillStyle != null) {
			setPlotFillStyle(plotFillStyle);
			conditionCollection.getDefaultAttr().remove(plotFillStyle);
		}
		// 除雷达图外，去掉非0的默认alpha属性
		if (!(this instanceof RadarPlot)) {
			AttrAlpha alpha = (AttrAlpha) conditionCollection.getDefaultAttr().getExisted(AttrAlpha.class);
			if (alpha != null && alpha.getAlpha() != 0) {
				conditionCollection.getDefaultAttr().remove(alpha);
			}
		}
		// 去除饼图外的所有图表边框属性
		AttrBorder border = (AttrBorder) conditionCollection.getDefaultAttr().getExisted(AttrBorder.class);
		// The border attribute survives only on PiePlot.
		if(border != null && !(this instanceof PiePlot)) {
			conditionCollection.getDefaultAttr().remove(border);
		}
	}

    /**
     * The "hotTooltip" attribute is only checked: an old-style tip resets the style to the
     * default, and any other tip leaves it unchanged. The other attribute defaults match the field
     * initial values.
     */
    protected void readerAttr(XMLableReader reader) {
        String tip = null;
        if((tip = reader.getAttrAsString("hotTooltip", null)) != null && isUseOldTip(tip)) {
            this.hotTooltipStyle = getDefaultTooltipStyle();
        }
        this.isNullValueBreak = reader.getAttrAsBoolean("isNullValueBreak", true);
        this.combinedSize = reader.getAttrAsDouble("combinedSize", DEFAULT_SIZE);

        this.autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);
        this.seriesDragEnable = reader.getAttrAsBoolean("seriesDragEnable", false);
        this.plotStyle = reader.getAttrAsInt("plotStyle", 0);
        showUnit = reader.getAttrAsString("showUnit", null);
        secondShowUnit = reader.getAttrAsString("secondShowUnit", null);
        // 向前兼容代码，以前都是存在tag为SHADOW的对象来设置图表风格的
        boolean isHighChart = reader.getAttrAsBoolean("isHighChart", false);
        if(isHighChart) {
        	plotStyle = 2;
        }

    }

	/**
	 * "newHotTooltipStyle" replaces the whole style, or uses the default when its text is
	 * old-style. "HotTooltipStyle" takes its format from the file but keeps the current label
	 * text, so what was read earlier is carried over.
	 */
	private void readHotTipStyle(XMLableReader reader, String tagName) {
		if (tagName.equals("newHotTooltipStyle")) {
		    reader.readXMLObject(new XMLReadable() {
    
		        public void readXML(XMLableReader reader) {
		            if (reader.isChildNode()) {
		                AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
		                String content = contents.getSeriesLabel();
		                if(isUseOldTip(content)) {
		                    contents = getDefaultTooltipStyle();
		                }
		                hotTooltipStyle = contents;
		            }
		        }
		    });
		} else if (tagName.equals("HotTooltipStyle")) { 
		    reader.readXMLObject(new XMLReadable() {
    
		        public void readXML(XMLableReader reader) {
		            if (reader.isChildNode()) {
		                AttrContents contents = (AttrContents) reader.readXMLObject(new AttrContents());
		                // Relies on hotTooltipStyle being non-null, which holds while it still has
		                // the field initializer value or a value read earlier.
		                contents.setSeriesLabel(hotTooltipStyle.getSeriesLabel());
		                hotTooltipStyle = contents;
		            }
		        }
		    });
		}
	}

    /**
     * 写入XML文件
     *
     * @param writer 写XML文件
     */
    public void writeXML(XMLPrintWriter writer) {
    	// Attributes are written first, then the newHotTooltipStyle and newPlotFillStyle wrappers
    	// that readPlotXML expects. Every nullable member is skipped while it is null.
    	super.writeXML(writer);
        writer.startTAG("Attr").attr("isNullValueBreak", this.isNullValueBreak).attr("autoRefreshPerSecond", this.autoRefreshPerSecond)
                .attr("seriesDragEnable", this.seriesDragEnable)
                .attr("plotStyle", plotStyle)
                .attr("showUnit", this.showUnit)
                .attr("secondShowUnit", this.secondShowUnit)
                .attr("combinedSize", this.combinedSize).end();
        // 热点提示
        if (this.hotTooltipStyle != null) {
            writer.startTAG("newHotTooltipStyle");
            this.hotTooltipStyle.writeXML(writer);
            writer.end();
        }

        // 条件
        if (this.getConditionCollection() != null) {
            this.getConditionCollection().writeXML(writer);
        }
        // 图例
        if (this.legend != null) {
            this.legend.writeXML(writer);
        }
        
        if(this.dataSheet != null) {
            this.dataSheet.writeXML(writer);
        }

        // 热点链接
        if (this.hotHyperLink != null) {
            this.hotHyperLink.writeXML(writer);
        }
        if(this.plotFillStyle != null) {
        	writer.startTAG("newPlotFillStyle");
        	plotFillStyle.writeXML(writer);
        	writer.end();
        }
    }

    /**
     * 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; each mutable member below is then cloned so the
        // copy does not share conditions, legend, link, data sheet, tooltip or fill style.
        Plot plot = (Plot) super.clone();
        if (this.getConditionCollection() != null) {
            plot.setConditionCollection((ConditionCollection) this.getConditionCollection()
                    .clone());
        }

        if (this.legend != null) {
            plot.legend = (Legend) this.legend.clone();
        }

        if (hotHyperLink != null) {
            plot.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
        }

        if (this.dataSheet != null) {
            plot.dataSheet = (DataSheet) this.dataSheet.clone();
        }

        if (this.hotTooltipStyle != null) {
            plot.hotTooltipStyle = (AttrContents) this.hotTooltipStyle.clone();
        }
        if(this.plotFillStyle != null) {
        	plot.plotFillStyle = (AttrFillStyle) this.plotFillStyle.clone();
        }
        return plot;
    }

    /**
     * 判断是否相等
     * @param obj 原有值
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Two plots are equal only when they share a runtime class, match on every serialized
        // field and on GeneralInfo's equals. Nullable members are compared through
        // ComparatorUtils.equals.
        return obj instanceof Plot
                && ComparatorUtils.equals(obj.getClass().getName(), this.getClass().getName())
                && ComparatorUtils.equals(((Plot) obj).hotHyperLink, this.hotHyperLink) && ComparatorUtils.equals(this.hotTooltipStyle, ((Plot) obj).hotTooltipStyle)
                && ComparatorUtils.equals(((Plot) obj).getDataSheet(), this.getDataSheet()) && ComparatorUtils.equals(((Plot) obj).getLegend(), this.getLegend())
                && ComparatorUtils.equals(((Plot) obj).getConditionCollection(), this.getConditionCollection()) && this.isNullValueBreak == ((Plot) obj).isNullValueBreak
                && this.autoRefreshPerSecond == ((Plot) obj).autoRefreshPerSecond && this.seriesDragEnable == ((Plot) obj).seriesDragEnable
                && ComparatorUtils.equals(this.plotFillStyle, ((Plot) obj).getPlotFillStyle())
                && this.plotStyle == ((Plot) obj).plotStyle && this.combinedSize == ((Plot)obj).combinedSize
                && ComparatorUtils.equals(this.showUnit, ((Plot)obj).showUnit)
                && ComparatorUtils.equals(this.secondShowUnit, ((Plot)obj).secondShowUnit)
                && super.equals(obj);
    }

    /**
     * Display-related defaults follow: no meter, no text attributes and no-op setters, which
     * subclasses that show such text override.
     */
    public boolean isMeterPlot() {
        return false;
    }

    public TextAttr getValueTextAttr() {
        return null;
    }
    
    public TextAttr getUnitTextAttr() {
    	return null;
    }
    
    public TextAttr getCategoryNameTextAttr() {
    	return null;
    }

    public void setValueTextAttr(TextAttr value) {
    }
    
    public void setUnitTextAttr(TextAttr value) {
    }
    
    public void setCategoryNameTextAttr(TextAttr value) {
    }

    public void setShowCateName(boolean isShowCateName) {
    }

    /**
     * The category name counts as shown by default, while setShowCateName ignores its argument.
     */
    public boolean isShowCateName() {
        return true;
    }

    /**
     * 生成小图标
     */
    public String getPlotSmallIconPath() {
    	// The default small icon path; subclasses give their own.
    	return "com/fr/design/images/toolbar/column/0";
    }

    /**
     * The base plot reports the COLUMN type with detail type 0.
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.COLUMN;
    }

    public int getDetailType() {
        return 0;
    }

    protected boolean isSupportAxisLabelWrapShow() {
        return false;
    }

    public boolean isSupportTooltipSeriesType() {
        return false;
    }

    public boolean isSupportDelimiter() {
        return true;
    }

    public boolean isMapPlot() {
        return false;
    }
    
    public boolean isShowAllDataPointLabel() {
    	return false;
    }
    
    /**
     * 默认支持绘图区背景
     * 
     * @return 是否支持绘图区背景
     */
    public boolean isSupportPlotBackground() {
    	return true;
    }
    

    public boolean isMapKindLabel() {
        return false;
    }

    public boolean isGisKindLabel() {
        return false;
    }

    public boolean isSupportLegend() {
        return true;
    }

    public boolean isSupportAxisLineStyle() {
        return true;
    }

    /**
     * Accepts only when the given class is exactly Plot.class, compared through
     * ComparatorUtils.equals; a subclass class object gives false here.
     */
    public boolean accept(Class<? extends Plot> parentPlotClass){
        return ComparatorUtils.equals(Plot.class, parentPlotClass);
    }
}
