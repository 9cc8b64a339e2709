/*
 * Builds a combination chart in which each data series is drawn by its own renderer (2D or 3D bar,
 * stacked bar, line or stacked area) on a left or right value axis over one shared category axis.
 * Per-series renderer and axis choices live in customTypeCondition, split on first access out of
 * the combined condition collection that older saved charts kept. createPlotGlyph computes the
 * stacked-bar groups, copies the matching conditions into six held sub-plots, builds one glyph per
 * sub-plot, then sizes each value axis from per-category sums and extremes. The transient
 * accumulators and stackedList are shared state, rebuilt on each render.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBarSeries;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartCustomRendererType;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合图
 */
public class CustomPlot extends CategoryPlot {
    private static final long serialVersionUID = 4202124515267193546L;
    /**
     * Default series overlap for the unstacked 2D bars when a legacy Attr element omits
     * seriesOverlapPercent; the stacked bars default to 1.0 instead.
     */
    private static final double DEFAULT_SEREIS_GAP = -0.15;
    /**
     * Scale applied to a line or area series' legend marker, so a marker of size 10 shows at size
     * 6.
     */
    private static final double MARKER_SIZE = 0.6;

    /**
     * Two series names for defaultChartData, each matched by one row of CUSTOM_VALUES, which has
     * six values per series.
     */
    private static final String[] CUSTOM_SERIES = {"Rect", "Line"};
    private static final String[][] CUSTOM_VALUES = {{"4", "7", "6", "8", "9.5", "9"},
            {"5", "8", "7", "9", "9.7", "9.5"}};

    /**
     * One sub-plot per renderer type; install4PlotGlyph copies matching conditions into each and
     * builds its glyph, and clone deep-copies all six.
     */
    private Bar2DPlot bar2DPlot = new Bar2DPlot();
    private Bar2DPlot bar2DPlotStack = new Bar2DPlot(true);
    private Bar3DPlot bar3DPlot = new Bar3DPlot();
    private Bar3DPlot bar3DPlotStack = new Bar3DPlot(true);
    private LinePlot linePlot = new LinePlot();
    private AreaPlot areaPlotStack = new AreaPlot();

    /**
     * Per-series renderer type, axis position and stacking, kept apart from the normal style
     * conditions; series are matched to it by index or by condition result.
     */
    private ConditionCollection customTypeCondition = new ConditionCollection();

    /**
     * Per-category scratch values for axis sizing, cleared by resetValue: pointMaxMinValue is the
     * extreme of unstacked series, barStackMaxMinValue holds one running sum per stacked-bar
     * group, and areaStackMaxMinValue sums stacked-area values.
     */
    private transient double pointMaxMinValue;
    private transient double barStackMaxMinValue[];
    private transient double areaStackMaxMinValue;

    /**
     * Cleared by the first getConditionCollection call, or when readXML finds a stored
     * CustomTypeConditionCollection, so the split runs at most once per instance.
     */
    private boolean isNeedCompatible = true;// 是否还需要拆分旧的条件属性

    /**
     * Series indexes per stacked-bar group, ordered as the stacked conditions of
     * customTypeCondition and then the default group; a series' group position indexes
     * barStackMaxMinValue.
     */
    private ArrayList<Integer[]> stackedList;


    /**
     * Category axis below, main value axis and a second value axis; the second axis glyph is built
     * only when isUseSecondAxis finds a right-axis condition.
     */
    public CustomPlot() {
        this.setxAxis(new CategoryAxis(3));
        this.setyAxis(new ValueAxis(2));
        this.setSecondAxis(new ValueAxis(4));

        ConditionCollection con = new ConditionCollection();
        // The default attribute must be a CustomAttr, because getConditionCollection casts it when
        // splitting.
        con.setDefaultAttr(new CustomAttr());
        this.setConditionCollection(con);
    }

    @Override
    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    public void setBar2DPlot(Bar2DPlot bar2DPlot) {
        this.bar2DPlot = bar2DPlot;
    }

    public Bar2DPlot getBar2DPlot() {
        return this.bar2DPlot;
    }

    public void setBar2DPlotStack(Bar2DPlot bar2DPlotStack) {
        this.bar2DPlotStack = bar2DPlotStack;
    }

    public Bar2DPlot getBar2DPlotStack() {
        return this.bar2DPlotStack;
    }

    public void setLinePlot(LinePlot linePlot) {
        this.linePlot = linePlot;
    }

    public LinePlot getLinePlot() {
        return this.linePlot;
    }

    public void setAreaPlotStack(AreaPlot areaPlotStack) {
        this.areaPlotStack = areaPlotStack;
    }

    public AreaPlot getAreaPlotStack() {
        return this.areaPlotStack;
    }

    public boolean isSupportDataLabelAttr() {
        return false;
    }

    /**
     * Chart 名称。
     */
    public String getPlotName() {
        // Prefixes the localized Data and Table text to the combination chart name when the data
        // sheet is visible.
        String name = Inter.getLocText("ChartF-Comb_Chart");

        if (this.getDataSheet().isVisible() && this.getDataSheet().isVisible()) {
            name = Inter.getLocText(new String[]{"Data", "Table"}) + name;
        }

        return name;
    }

    /**
     * 警告线窗指定窗口名称
     *
     * @return 窗口名称列表
     */
    public String[] getAlertLinePaneTitle() {
        return new String[]{"Main_Value_Axis", "Second_Value_Axis"};
    }

    /**
     * 创建图表展示
     *
     * @param data 数据
     */
    public PlotGlyph createPlotGlyph(ChartData data) {
        // Must run first: resetValue sizes the stack accumulators from stackedList. Null data
        // keeps the previous list. The split of the conditions comes before it, because it fills
        // customTypeCondition (and its CustomAttr default) that calculateStackedList reads.
        getConditionCollection();
        calculateStackedList(data);
        // The factory method is public and non-final, so a subclass can return its own
        // CustomPlotGlyph subtype.
        CustomPlotGlyph customGlyph = createCustomPlotGlyph();
        // The glyph gets the live type-condition collection, so later edits to it are seen by the
        // glyph.
        customGlyph.setCustomTypeCondition(customTypeCondition);
        install4PlotGlyph(customGlyph, data);
        // Axis sizing reads series and data points from the glyph, so the series that
        // install4PlotGlyph adds must already be present.
        installAxisGlyph(customGlyph, data);
        return customGlyph;
    }

    public CustomPlotGlyph createCustomPlotGlyph() {
        return new CustomPlotGlyph();
    }

    public ConditionCollection getCustomTypeCondition() {
        return customTypeCondition;
    }


    /**
     * 首次调用时把旧的条件属性拆分为普通条件属性和类型条件属性(customTypeCondition)
     *
     * @return 条件属性集合
     */
    @Override
    public ConditionCollection getConditionCollection() {
        // On the first call, the combined conditions are split into normal style attributes, which
        // stay in this collection, and renderer or axis attributes, which go to
        // customTypeCondition.
        if (isNeedCompatible) {
            isNeedCompatible = false;
            ConditionCollection oldConditionCollection = super.getConditionCollection();
            ConditionCollection conditionCollection = new ConditionCollection();

            // 默认属性
            CustomAttr oldDefaultAttr = (CustomAttr) oldConditionCollection.getDefaultAttr();

            // Each CustomAttr yields two halves, and the default attribute is split the same way
            // as every condition.
            CustomAttr newDefaultAttr = oldDefaultAttr.createSimpleCustomAttr();
            CustomAttr conditionDefaultAttr = oldDefaultAttr.createTypeConditionAttr();

            conditionCollection.setDefaultAttr(newDefaultAttr);
            customTypeCondition.setDefaultAttr(conditionDefaultAttr);

            // Every type half is added, so customTypeCondition keeps one entry per old condition
            // in the same order. A normal half is kept only when it carries at least one
            // data-series condition; with three old conditions, of which one holds only renderer
            // settings, this collection ends with two conditions and customTypeCondition with
            // three.
            int count = oldConditionCollection.getConditionAttrSize();
            for (int i = 0; i < count; i++) {
                ConditionAttr conditionAttr = oldConditionCollection.getConditionAttr(i);
                CustomAttr newAttr = ((CustomAttr) conditionAttr).createSimpleCustomAttr();
                CustomAttr typeAttr = ((CustomAttr) conditionAttr).createTypeConditionAttr();
                if (newAttr.getDataSeriesConditionCount() > 0) {
                    conditionCollection.addConditionAttr(newAttr);
                }
                customTypeCondition.addConditionAttr(typeAttr);
            }
            // Replaces the stored collection before the flag is read again; later calls just
            // return it.
            setConditionCollection(conditionCollection);
        }

        return super.getConditionCollection();
    }

    @Override
    protected DataSeries createDataSeries(int iSeries) {
        // Stacked-area series need DataSeries4Area; every other renderer, including stacked bars,
        // uses the plain DataSeries.
        CustomAttr customAttr = (CustomAttr) customTypeCondition.getAttrBySeriesIndex(iSeries);
        if (ChartCustomRendererType.AREA_STACK == customAttr.getRenderer()) {
            return new DataSeries4Area(iSeries);
        }
        return new DataSeries(iSeries);
    }

    /**
     * 组合图类型的数据
     *
     * @param cpg  {@code CustomPlotGlyph} 对象
     * @param data {@code ChartData} 对象
     */
    public void install4PlotGlyph(CustomPlotGlyph cpg, ChartData data) {
        // Runs first, so a 3D conversion of the type conditions is in place before the renderer
        // matching below copies conditions into the sub-plots.
        this.initCustomShapeStatus(cpg);
        // Each call rebuilds one sub-plot's conditions from scratch, so repeated renders do not
        // pile up copies.
        addCondition4EveryTypeInCustom(bar2DPlot, ChartCustomRendererType.BAR_RENDERER);
        addCondition4EveryTypeInCustom(bar2DPlotStack, ChartCustomRendererType.BAR_STACK);
        addCondition4EveryTypeInCustom(bar3DPlot, ChartCustomRendererType.BAR3D);
        addCondition4EveryTypeInCustom(bar3DPlotStack, ChartCustomRendererType.BAR3D_STACK);
        addCondition4EveryTypeInCustom(linePlot, ChartCustomRendererType.LINE_RENDERER);
        addCondition4EveryTypeInCustom(areaPlotStack, ChartCustomRendererType.AREA_STACK);
        // Lets the parent fill the combined glyph from the data before the six sub-glyphs are
        // built from the same data.
        super.install4PlotGlyph(cpg, data);
        // Each sub-plot builds a full glyph from the same data, with the combined plot's fill
        // style; the bar glyphs also take its plot style, the line and area glyphs do not.
        Bar2DPlotGlyph bar2D = (Bar2DPlotGlyph) bar2DPlot.createPlotGlyph(data);
        bar2D.setPlotFillStyle(getPlotFillStyle());
        bar2D.setPlotStyle(getPlotStyle());
        cpg.setBar2DPlotGlyph(bar2D);

        Bar2DPlotGlyph bar2DStack = (Bar2DPlotGlyph) bar2DPlotStack.createPlotGlyph(data);
        bar2DStack.setPlotFillStyle(getPlotFillStyle());
        // Stacked bars get an overlap of 1, while the unstacked bars keep the overlap set on
        // bar2DPlot or in the shape status.
        bar2DStack.setSeriesOverlapPercent(1);
        bar2DStack.setPlotStyle(getPlotStyle());
        cpg.setBar2DPlotGlyphStack(bar2DStack);

        Bar3DPlotGlyph bar3D = (Bar3DPlotGlyph) bar3DPlot.createPlotGlyph(data);
        bar3D.setPlotFillStyle(getPlotFillStyle());
        bar3D.setPlotStyle(getPlotStyle());
        cpg.setBar3DPlotGlyph(bar3D);

        Bar3DPlotGlyph bar3DStack = (Bar3DPlotGlyph) bar3DPlotStack.createPlotGlyph(data);
        bar3DStack.setPlotFillStyle(getPlotFillStyle());
        bar3DStack.setSeriesOverlapPercent(1);
        bar3DStack.setPlotStyle(getPlotStyle());
        cpg.setBar3DPlotGlyphStack(bar3DStack);

        LinePlotGlyph line = (LinePlotGlyph) linePlot.createPlotGlyph(data);
        line.setPlotFillStyle(getPlotFillStyle());
        cpg.setLinePlotGlyph(line);

        AreaPlotGlyph areaStack = (AreaPlotGlyph) areaPlotStack.createPlotGlyph(data);
        areaStack.setPlotFillStyle(getPlotFillStyle());
        cpg.setAreaPlotGlyphStack(areaStack);
    }

    /**
     * Gives one sub-plot the combined plot's normal conditions, as clones so that sub-plots never
     * share attribute objects. It then adds the normal part of each type condition whose renderer
     * equals type and that needTransformToNormalCondition accepts.
     */
    private void addCondition4EveryTypeInCustom(Plot plot, ChartCustomRendererType type) {
        ConditionCollection customCondition = this.getConditionCollection();
        ConditionCollection bar2DCondition = plot.getConditionCollection();
        // The sub-plot's own conditions are cleared first; only the combined plot's conditions
        // survive.
        bar2DCondition.clearConditionAttr();


        // The loop is inside the try, so a clone failure is logged and the rest of the conditions
        // are not copied.
        try {
            for (int i = 0; i < customCondition.getConditionAttrSize(); i++) {
                ConditionAttr conditionAttr = customCondition.getConditionAttr(i);
                bar2DCondition.addConditionAttr((CustomAttr) conditionAttr.clone());
            }
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }


        CustomAttr defaultCustom = (CustomAttr) customTypeCondition.getDefaultAttr();

        // The default type attribute replaces the sub-plot's default only when its renderer is
        // this one; otherwise the sub-plot keeps its own default.
        if (defaultCustom.needTransformToNormalCondition() && ComparatorUtils.equals(defaultCustom.getRenderer(), type)) {


            bar2DCondition.setDefaultAttr(defaultCustom.getNormalConditionAttr());
        }
        int customDataSize = customTypeCondition.getConditionAttrSize();
        // Type conditions of this renderer are merged in with combineConditionAttr rather than
        // appended.
        for (int i = 0; i < customDataSize; i++) {
            CustomAttr custom = (CustomAttr) customTypeCondition.getConditionAttr(i);

            if (custom.needTransformToNormalCondition() && ComparatorUtils.equals(custom.getRenderer(), type)) {
                bar2DCondition.combineConditionAttr(custom.getNormalConditionAttr());
            }
        }
        // Only for lines: a series background that is a ColorBackground also becomes an AttrColor,
        // because line glyphs are coloured through AttrColor, as the legend code below reads it.
        if (type == ChartCustomRendererType.LINE_RENDERER) {
            for (int i = 0, count = bar2DCondition.getConditionAttrSize(); i < count; i++) {
                ConditionAttr conditionAttr = bar2DCondition.getConditionAttr(i);
                if (conditionAttr.getExisted(AttrBackground.class) != null) {
                    AttrBackground attrBackground = (AttrBackground)conditionAttr.getExisted(AttrBackground.class);
                    Background background = attrBackground.getSeriesBackground();
                    if (background != null && ComparatorUtils.equals(background.getBackgroundType(), "ColorBackground")) {
                        Color color = ((ColorBackground) background).getColor();

                        conditionAttr.addDataSeriesCondition(new AttrColor(color));
                    }
                }
            }
        }
    }

    /**
     * Two passes over all type conditions: if any has a 3D shape, the glyph is marked 3D and every
     * condition is switched to its 3D renderer. Then the first 2D bar condition, if it has an
     * AttrBarSeries, supplies the glyph's category interval and series overlap.
     */
    private void initCustomShapeStatus(CustomPlotGlyph gp) {
        boolean has3D = false;
        ConditionAttr[] allCons = customTypeCondition.getAllConditionAttrList();
        // The loop stops at the first 3D shape, since one is enough to make the whole chart 3D.
        for (int i = 0, length = allCons.length; i < length && !has3D; i++) {
            has3D = ((CustomAttr) allCons[i]).has3DShape();
        }

        gp.setHas3DShape(has3D);

        if (has3D) {
            for (ConditionAttr con : allCons) {
                ((CustomAttr) con).changeTo3DRenderer();
            }
        }

        CustomAttr firstAttr = this.getFirstBarShapeAttr();
        if (firstAttr == null) {
            return;
        }


        // A bar condition without AttrBarSeries leaves the glyph's spacing at its defaults.
        AttrBarSeries attrBarSeries = (AttrBarSeries) firstAttr.getExisted(AttrBarSeries.class);

        if (attrBarSeries != null) {
            gp.setCategoryIntervalPercent(attrBarSeries.getCategoryIntervalPercent());
            gp.setSeriesOverlapPercent(attrBarSeries.getSeriesOverlapPercent());
        }

    }

    /**
     * Returns the first type condition, in getAllConditionAttrList order, whose renderer is a 2D
     * bar shape, or null when there is none.
     */
    private CustomAttr getFirstBarShapeAttr() {
        ConditionAttr[] allCons = customTypeCondition.getAllConditionAttrList();

        CustomAttr firstAttr = null;
        for (int i = 0, length = allCons.length; i < length; i++) {
            CustomAttr attr = (CustomAttr) allCons[i];
            if (attr.is2DBarShapeRender()) {
                firstAttr = attr;
                break;
            }
        }

        return firstAttr;
    }

    /**
     * Builds the x axis, the main value axis and, when some series sits on the right, the second
     * value axis. Each value axis range comes from the data through the two getAxis...FromData
     * methods.
     */
    private void installAxisGlyph(CustomPlotGlyph customGlyph, ChartData data) {

        AxisGlyph xAxisGlyph = this.getxAxis().createAxisGlyph(data);// 获得axisGlyph
        customGlyph.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.setAxisType("xAxis");
        // Draws category labels between tick marks, so each category occupies a band.
        xAxisGlyph.setDrawBetweenTick(true);

        AxisGlyph yAxisGlyph = this.getyAxis().createAxisGlyph(data);// 获得axisGlyph
        customGlyph.setyAxisGlyph(yAxisGlyph);
        yAxisGlyph.setAxisType("yAxis");
        // The minimum is computed first, then the maximum; the maximum call recomputes a non-log
        // minimum for its equality check.
        yAxisGlyph.initMinMaxValue(getAxisMinValueFromData(data, ChartAxisPosition.AXIS_LEFT, yAxisGlyph.isLog(), customGlyph),
                getAxisMaxValueFromData(data, ChartAxisPosition.AXIS_LEFT, customGlyph));


        // Without a right-axis condition, no second axis glyph is set, even though the plot always
        // holds a second ValueAxis.
        if (this.isUseSecondAxis()) {
            AxisGlyph y2AxisGlyph = this.getSecondAxis().createAxisGlyph(data);
            customGlyph.setSecondAxisGlyph(y2AxisGlyph);
            y2AxisGlyph.setAxisType("secondAxis");
            y2AxisGlyph.initMinMaxValue(getAxisMinValueFromData(data, ChartAxisPosition.AXIS_RIGHT, y2AxisGlyph.isLog(), customGlyph),
                    getAxisMaxValueFromData(data, ChartAxisPosition.AXIS_RIGHT, customGlyph));

        }
        //.配置轴默认的extendsMaxMinValue
        customGlyph.axisExtendsMaxMinValueWithTrendLine(customGlyph.getxAxisGlyph());
    }

    /**
     * 计算每一条数据应该堆叠的方式
     *
     * @param data 数据
     */
    private void calculateStackedList(ChartData data) {
        // Null data leaves stackedList as built by the last render, or still null on a new
        // instance.
        if (data == null) {
            return;
        }
        NormalChartData chartData = (NormalChartData) data;

        // Groups are rebuilt from scratch on each render, so a change in series count or stacking
        // is picked up.
        stackedList = new ArrayList<Integer[]>();
        int seriesCount = chartData.getSeriesCount();

        // 将有条件属性的堆叠条形图添加进去
        int conditionCount = customTypeCondition.getConditionAttrSize();
        // Each stacked-bar type condition gives one group listing the series it stacks, found by
        // getStackedSeriesList for the current series count.
        for (int i = 0; i < conditionCount; i++) {
            CustomAttr custom = (CustomAttr) customTypeCondition.getConditionAttr(i);
            if (custom.isStackedBarShape()) {
                stackedList.add(custom.getStackedSeriesList(seriesCount));
            }
        }

        // 默认属性里的堆叠条形图加进去
        CustomAttr custom = (CustomAttr) customTypeCondition.getDefaultAttr();
        // The default stacked group holds the series no condition claims; it is added last, so it
        // takes the highest group position.
        if (custom.isStackedBarShape()) {
            Integer[] defaultSeries = customTypeCondition.getUnUsedSeriesIndex(seriesCount);
            stackedList.add(defaultSeries);
        }
    }

    /**
     * 得到某条数据所在的堆叠项index，没有则返回0
     *
     * @param index 数据索引
     * @return int
     */
    private int getStackedBarIndex(int index) {
        // Linear search; a series in several groups counts for the first. With groups [[0,2],[1]],
        // series 2 gives 0 and series 1 gives 1.
        for (int i = 0; i < stackedList.size(); i++) {
            Integer[] in = stackedList.get(i);
            for (int j = 0; j < in.length; j++) {
                if (index == in[j]) {
                    return i;
                }
            }
        }

        // A series in no group falls back to the first group position.
        return 0;
    }

    /**
     * 是否使用单独的第二轴
     *
     * @return 使用单独的第二轴则返回true, 否则返回false
     */
    public boolean isUseSecondAxis() {
        boolean result = false;

        // Only explicit conditions are checked, not the default attribute, so a right axis set
        // only on the default does not turn on the second axis.
        int size = customTypeCondition.getConditionAttrSize();
        for (int i = 0; i < size; i++) {
            CustomAttr bar = (CustomAttr) customTypeCondition.getConditionAttr(i);
            if (bar != null && ComparatorUtils.equals(ChartAxisPosition.AXIS_RIGHT, bar.getAxisPosition())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof CustomPlot;
    }

    /**
     * 从数据集获得Y轴最小值
     *
     * @param data     图表数据
     * @param position {@code ChartAxisPosition} 坐标轴
     * @param isLog    是否为对数坐标轴
     * @param gp       组合图图表展示
     * @return 最小值
     */
    private double getAxisMinValueFromData(ChartData data, ChartAxisPosition position, boolean isLog, RectanglePlotGlyph gp) {
        // Takes the lowest value on one axis position over all categories. For each category it
        // resets the accumulators and feeds in every non-null value below 0 (below 1 on a log
        // axis) whose series is on this axis. Stacked bars are summed per group, stacked areas
        // summed together and other renderers reduced to their minimum. Example with series A and
        // B stacked bars in one group at −2 and −3 and line series C at −1: group sum −5, point
        // −1, area 0, so the minimum is −5.
        NormalChartData chartData = (NormalChartData) data;
        double axisMinValue = 0;
        double minValue = 0;

        // On a log axis the minimum starts at the largest double, and only values below 1 can
        // lower it; the stacking accumulators are never read here.
        if (isLog) {
            axisMinValue = Double.MAX_VALUE;
            minValue = 1;
        }

        for (int i = 0, count = chartData.getCategoryLabelCount(); i < count; i++) {
            // Accumulators start again at each category, since stacks add up only within one
            // category.
            this.resetValue(isLog);
            for (int j = 0; j < chartData.getSeriesCount(); j++) {
                if (chartData.getValueAt(j, i) != null) {
                    double minForData = chartData.getValueAt(j, i).doubleValue();
                    DataSeries series = gp.getSeries(j);
                    CustomAttr index = (CustomAttr) customTypeCondition.getAttrByResult(series);
                    DataPoint point = gp.getSeries(j).getDataPoint(i);
                    // Points whose category is outside the x axis glyph's category field are
                    // skipped, so a zoomed axis is sized to the visible categories only.
                    if (isInCategoryField(gp.getxAxisGlyph(), point.getCategoryName()) == false) {
                        continue;
                    }
                    ChartAxisPosition indexAxisPosition = index.getAxisPosition();
                    // Positive values, and values on the other axis, never reach the accumulators,
                    // so a non-log minimum is at most 0.
                    if (minForData < minValue && ComparatorUtils.equals(indexAxisPosition, position)) {
                        addValueInRender(index.getRenderer(), false, minForData, j);
                        if (isLog) {  //对数轴
                            // Log example: values 0.5 and 3 give 0.5; values 2 and 3 leave the
                            // largest double, which becomes 1 below.
                            axisMinValue = minForData < minValue && axisMinValue > minForData ? minForData : axisMinValue;
                        }
                    }
                }
            }
            if (!isLog) {
                // Takes this category's lowest accumulator; an empty stack array counts as 0
                // through getMaxOrMinFromArray.
                axisMinValue = Math.min(axisMinValue, Math.min(getMaxOrMinFromArray(barStackMaxMinValue, false), Math.min(areaStackMaxMinValue, pointMaxMinValue)));
            }
        }
        // A log axis with no value below 1 gets a minimum of 1.
        if (axisMinValue == Double.MAX_VALUE) {
            axisMinValue = 1;
        }
        return axisMinValue;
    }

    /**
     * 从数据集获得Y轴最大值
     *
     * @param data     数据
     * @param position 位置
     * @param gp       组合图图表展示
     * @return double 最大值
     */
    private double getAxisMaxValueFromData(ChartData data, ChartAxisPosition position, RectanglePlotGlyph gp) {
        // Mirror of the minimum: only values of 0 or more on this axis count, stacked groups and
        // areas are summed and other series give their maximum, so the result is at least 0. With
        // the default data, bar series 4 and line series 5 in the first category give max(4, 5) =
        // 5; if both were stacked bars in one group, 9.
        NormalChartData chartData = (NormalChartData) data;
        double axisMaxValue = 0;

        for (int i = 0, count = chartData.getCategoryLabelCount(); i < count; i++) {
            this.resetValue(false);
            for (int j = 0; j < chartData.getSeriesCount(); j++) {
                if (chartData.getValueAt(j, i) != null) {
                    double maxForData = chartData.getValueAt(j, i).doubleValue();
                    DataSeries series = gp.getSeries(j);
                    CustomAttr index = (CustomAttr) customTypeCondition.getAttrByResult(series);
                    DataPoint point = gp.getSeries(j).getDataPoint(i);
                    if (isInCategoryField(gp.getxAxisGlyph(), point.getCategoryName()) == false) {
                        continue;
                    }
                    ChartAxisPosition indexAxisPosition = index.getAxisPosition();
                    if (maxForData >= 0 && ComparatorUtils.equals(indexAxisPosition, position)) {
                        addValueInRender(index.getRenderer(), true, maxForData, j);
                    }
                }
            }
            // Keeps the highest of this category's stack sums, area sum and unstacked maximum
            // against earlier categories.
            axisMaxValue = Math.max(axisMaxValue, Math.max(getMaxOrMinFromArray(barStackMaxMinValue, true), Math.max(areaStackMaxMinValue, pointMaxMinValue)));
        }

        // Equal bounds, as when every value is 0 or no value falls on this axis, would give an
        // empty range, so the maximum is raised by 10 (0 to 10).
        if (axisMaxValue == getAxisMinValueFromData(chartData, position, false, gp)) {
            axisMaxValue += 10;
        }
        return axisMaxValue;
    }

    /**
     * Largest or smallest element, starting from the opposite extreme; an empty array gives 0, so
     * a chart with no stacked groups adds nothing to the axis bounds.
     */
    double getMaxOrMinFromArray(double[] values, boolean isAxisMaxValue) {
        if (values.length == 0) {
            return 0;
        }
        double minMax = isAxisMaxValue ? -Double.MAX_VALUE : Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (isAxisMaxValue) {
                minMax = Math.max(minMax, values[i]);
            } else {
                minMax = Math.min(minMax, values[i]);
            }
        }
        return minMax;
    }

    /**
     * 根据渲染方式设置取值方式
     *
     * @param render        渲染方式
     * @param needMaxMin    取最大值还是最小值
     * @param valueForData  每一个数据的值
     * @param categoryIndex 系列的index
     */
    private void addValueInRender(ChartCustomRendererType render, boolean needMaxMin, double valueForData, int categoryIndex) {
        // Picks the accumulator by renderer. The last argument is a series index: it is looked up
        // among the stacked groups, not among categories.
        if (render == ChartCustomRendererType.BAR_STACK || render == ChartCustomRendererType.BAR3D_STACK) {
            int index = getStackedBarIndex(categoryIndex);
            // Stacked bars add to their group's sum, so positive and negative parts of a stack are
            // totalled on separate passes, since the callers pass only one sign.
            barStackMaxMinValue[index] += valueForData;
        } else if (render == ChartCustomRendererType.AREA_STACK) {// 面积堆积图
            areaStackMaxMinValue += valueForData;
        } else {
            // Unstacked renderers keep only the extreme, starting from the value resetValue set.
            if (needMaxMin) {
                pointMaxMinValue = Math.max(pointMaxMinValue, valueForData);
            } else {
                pointMaxMinValue = Math.min(pointMaxMinValue, valueForData);
            }
        }
    }

    /**
     * 清空各时候的堆叠数，初始化堆叠
     *
     * @param isLog 是否对数轴
     */
    private void resetValue(boolean isLog) {
        // An unstacked minimum on a log axis starts at 1, matching the threshold below which
        // values are admitted.
        pointMaxMinValue = 0;
        // A new array with one slot per stacked group; stackedList must have been built, or this
        // line throws.
        barStackMaxMinValue = new double[stackedList.size()];
        areaStackMaxMinValue = 0;
        if (isLog) {
            pointMaxMinValue = 1;
        }
    }

    /**
     * @param series   索引数据系列
     * @param colorArr 图表颜色
     * @return 图例
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries series, Color[] colorArr) {
        LineMarkerIcon lineMarkerIcon = new LineMarkerIcon();
        CustomAttr index = (CustomAttr) customTypeCondition.getAttrByResult(series);
        // Only line and area renderers get a line style and a marker in the legend; bar series
        // keep a plain icon, still passed through dealCondition.
        if (index.getRenderer() == ChartCustomRendererType.LINE_RENDERER ||
                index.getRenderer() == ChartCustomRendererType.AREA_RENDERER) {
            AttrColor attr = (AttrColor) this.getConditionCollection().getDataSeriesCondition(AttrColor.class, series, colorArr);
            lineMarkerIcon.setLineStyle(((AttrLineStyle) this.getConditionCollection().getDataSeriesCondition(AttrLineStyle.class, series, colorArr)).getLineStyle());
            lineMarkerIcon.setBackground(ColorBackground.getInstance(attr.getSeriesColor()));

            Marker marker = MarkerFactory.createMarker(((AttrMarkerType) this.getConditionCollection().getDataSeriesCondition(
                    AttrMarkerType.class, series, colorArr)).getMarkerType());

            // The marker is drawn smaller than its set size and filled with the series colour so
            // it matches the line.
            marker.setSize(marker.getSize() * MARKER_SIZE);
            marker.setBackground(ColorBackground.getInstance(attr.getSeriesColor()));

            lineMarkerIcon.setMarker(marker);
        }

        // Applied to every series, after the line and marker setup, so condition styling can still
        // change the icon.
        dealCondition(lineMarkerIcon, series, colorArr);

        return lineMarkerIcon;
    }

    public void clearConditionAttrAndRenewLegend(Plot plot) {
        // After the parent clears conditions, the series map is rebuilt for the combination chart
        // through ChartFactory.
        super.clearConditionAttrAndRenewLegend(plot);
        // 清除条件对CELL的引用，重新添加图例
        ChartFactory.createSeriesMap4CustomPlot(this);
    }

    /**
     * 生成图表的默认数据
     *
     * @return 图表的默认数据
     */
    public ChartData defaultChartData() {
        // A date category axis gets date labels, otherwise string labels; series names and values
        // are the same either way.
        if (((CategoryAxis) this.getxAxis()).isDate()) {
            return new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, CUSTOM_SERIES, CUSTOM_VALUES);
        } else {
            return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, CUSTOM_SERIES, CUSTOM_VALUES);
        }
    }

    /**
     * 读取xml
     *
     * @param reader 读取xml
     */
    public void readXML(XMLableReader reader) {
        // The parent reads first; only child elements fall through to the combination-specific
        // tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            this.comXML(reader);
        }
    }

    private void comXML(XMLableReader reader) {
        // Handles legacy tags next to the current one. Each Custom... element is read into a new
        // plot object, and the held sub-plots are not changed by it.
        String tagName = reader.getTagName();
        if (ComparatorUtils.equals(tagName, "CustomLine")) {
            reader.readXMLObject(new LinePlot());
        } else if (ComparatorUtils.equals(tagName, "CustomAreaStack")) {
            reader.readXMLObject(new AreaPlot());
        } else if (ComparatorUtils.equals(tagName, "CustomBar")) {
            reader.readXMLObject(new Bar2DPlot());
        } else if (ComparatorUtils.equals(tagName, "CustomBarStack")) {
            reader.readXMLObject(new Bar2DPlot());
        } else if (ComparatorUtils.equals(tagName, "CustomLineStack")) {
            reader.readXMLObject(new AreaPlot());
        } else if (ComparatorUtils.equals(tagName, "CustomArea")) {
            reader.readXMLObject(new LinePlot());
        } else if (ComparatorUtils.equals(tagName, "Attr")) {
            // Calling getConditionCollection here runs the one-time split if it has not yet run,
            // before any CustomTypeConditionCollection tag is read.
            if (!reader.getAttrAsBoolean("isShowLine", true)) {
                ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
            }
            if (!reader.getAttrAsBoolean("isShowMarker", true)) {
                ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
            }
            // Legacy Attr values are spread over the line, 2D bar and stacked 2D bar sub-plots;
            // missing attributes fall back to the defaults given in each call.
            this.getLinePlot().setNullValueBreak(reader.getAttrAsBoolean("isLineNullValueBreak", true));

            this.getBar2DPlot().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent", 1.0));
            // Unstacked 2D bars default to an overlap of −0.15, stacked ones to 1.0 and a category
            // interval of 1.0.
            this.getBar2DPlot().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent", DEFAULT_SEREIS_GAP));
            this.getBar2DPlot().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));

            if (!reader.getAttrAsBoolean("isShowLine_stack", true)) {
                ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
            }
            if (!reader.getAttrAsBoolean("isShowMarker_stack", true)) {
                ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
            }

            this.getBar2DPlotStack().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D_stack", true));
            this.getBar2DPlotStack().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent_stack", 1.0));
            this.getBar2DPlotStack().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent_stack", 1.0));

            this.getAreaPlotStack().setCurve(reader.getAttrAsBoolean("isCurveAreaStack", false));
            this.getLinePlot().setCurve(reader.getAttrAsBoolean("isCurveLine", false));
        } else if (ComparatorUtils.equals("CustomTypeConditionCollection", tagName)) {
            // A stored type-condition collection replaces the current one whole, and the split is
            // turned off because the conditions were saved already separated.
            customTypeCondition = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
            this.isNeedCompatible = false;
        }
    }

    /**
     * 写xml
     *
     * @param writer 写xml
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything is wrapped in a CategoryPlot element; the type conditions follow the parent's
        // output, under the same tag that comXML reads back.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);

        // The sub-plots are not written; only the parent data and the type conditions are stored.
        if (customTypeCondition != null) {
            writer.startTAG("CustomTypeConditionCollection");
            customTypeCondition.writeXML(writer);
            writer.end();
        }

        writer.end();
    }

    /**
     * 相等
     *
     * @param obj 比较对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Two combination plots are equal when their type conditions and the parent's state match;
        // the six sub-plots are not compared.
        return obj instanceof CustomPlot &&
                ComparatorUtils.equals(((CustomPlot) obj).customTypeCondition, customTypeCondition) &&
                super.equals(obj);
    }

    /**
     * Clone对象
     *
     * @return Clone对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The parent clone is followed by deep copies of each non-null sub-plot and of the type
        // conditions, so editing a clone leaves this plot alone.
        CustomPlot cloned = (CustomPlot) super.clone();
        if (linePlot != null) {
            cloned.linePlot = (LinePlot) linePlot.clone();
        }
        if (areaPlotStack != null) {
            cloned.areaPlotStack = (AreaPlot) areaPlotStack.clone();
        }

        if (bar2DPlot != null) {
            cloned.bar2DPlot = (Bar2DPlot) bar2DPlot.clone();
        }
        if (bar2DPlotStack != null) {
            cloned.bar2DPlotStack = (Bar2DPlot) bar2DPlotStack.clone();
        }

        if (bar3DPlot != null) {
            cloned.bar3DPlot = (Bar3DPlot) bar3DPlot.clone();
        }
        if (bar3DPlotStack != null) {
            cloned.bar3DPlotStack = (Bar3DPlot) bar3DPlotStack.clone();
        }

        // stackedList and the transient accumulators are not copied here; they are rebuilt on the
        // clone's next render with non-null data.
        if (customTypeCondition != null) {
            cloned.customTypeCondition = (ConditionCollection) customTypeCondition.clone();
        }

        return cloned;
    }

    /**
     * 获得绘图类型小图标路径
     *
     * @return 绘图类型小图标路径
     */
    public String getPlotSmallIconPath() {
        return "com/fr/design/images/toolbar/custom/0";
    }

    /**
     * @return 得到Plot的类型
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.COMB;
    }

    /**
     * 获得Plot的类型
     *
     * @return 获得Plot的类型
     */
    public int getDetailType() {
        return 0;
    }

    protected boolean isSupportAxisLabelWrapShow() {
        return true;
    }

    @Override
    public boolean isSupportTooltipSeriesType() {
        return true;
    }

    public boolean isSupportAxisReverse() {
        return false;
    }

    /**
     * 公式处理
     *
     * @param calculator 计算器
     */
    @Override
    public void dealFormula(Calculator calculator) {
        // Formulas in the type conditions are evaluated after the parent's, so their cell
        // references resolve too.
        super.dealFormula(calculator);
        if (customTypeCondition != null) {
            customTypeCondition.dealFormula(calculator);
        }
    }

    /**
     * 公式序列
     *
     * @param exeSeq     公式执行序列的List
     * @param calculator 计算器
     */
    @Override
    public void buidExecuteSequenceList(List exeSeq, Calculator calculator) {
        // Adds the type conditions' formulas to the execution sequence after the parent's.
        super.buidExecuteSequenceList(exeSeq, calculator);
        if (customTypeCondition != null) {
            customTypeCondition.buidExecuteSequenceList(exeSeq, calculator);
        }
    }

    /**
     * 公式字符串修改
     *
     * @param column 行列
     */
    @Override
    public void modFormulaString(MOD_COLUMN_ROW column) {
        // Row and column changes are also applied to formulas in the type conditions.
        super.modFormulaString(column);
        if (customTypeCondition != null) {
            customTypeCondition.modFormulaString(column);
        }
    }

    /**
     * 是否是当前Plot的类型
     *
     * @param plotClass Plot对象
     * @return 是否是当前Plot的类型
     */
    public boolean accept(Class<? extends Plot> plotClass) {
        // Exact class match, so subclasses are refused here, while matchPlotType accepts them
        // through instanceof.
        return ComparatorUtils.equals(CustomPlot.class, plotClass);
    }
}
