/*
 * Builds the drawing model of a map chart from MapChartData and holds the map settings that are
 * saved to XML. addSeries2PlotGlyph walks the map layers recursively from the top map name. It
 * turns every shape of every reachable map into a DataPoint4Map and files each point into a colour
 * series chosen by the shared MapHotAreaColor, plus one last series for areas without data. During
 * that walk it records each child map's parent in fromMapNames, which getAllStartMapName later
 * climbs to pick the map shown first, so the walk must run before that lookup can find parents.
 * createPlotGlyph copies the settings onto a MapPlotGlyph and attaches a bubble, pie or column
 * sub-chart chosen by mapType; checkMapType keeps the plot field pointing at that sub-chart.
 * readXML, writeXML, equals and clone carry the same fields, and readXML also accepts an older tag
 * format.
 */
package com.fr.chart.chartattr;

import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartEnumDefinitions.MapType;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 地图的绘图属性，绘图对象是MapPlotGlyph
 */
public class MapPlot extends Plot {
    /**
     * Root element name that writeXML wraps around everything it writes for this plot.
     */
    public static final String XML_TAG = "MapPlot";

    private static final long serialVersionUID = 8037342693603720271L;
    //地图名 <XML></XML>
    private String mapName = Inter.getLocText("FR-Chart-Map_China");

    //是否是矢量地图 <XML></XML>
    private boolean isSvgMap = true;

    //热点区域颜色 <XML></XML>
    private MapHotAreaColor hotAreaColor = new MapHotAreaColor();

    //当前显示的地图的显示名
    private String[] currentShowName = null;

    //存储当前地图名到上一级地图名的映射
    private HashMap fromMapNames = new HashMap();

    //是否是热点图    <XML></XML>
    private boolean isHeatMap = true;

    //热点图使用的指标序号  <XML></XML>
    private int heatIndex = 0;

    //绘图类型 <XML></XML>
    private MapType mapType = MapType.Map_Normal;

    //普通combination的不同类型的plot <XML></XML>
    //气泡
    private BubblePlot bubblePlot = new BubblePlot();
    //饼状
    private PiePlot piePlot = new PiePlot();
    //柱状
    private Bar2DPlot bar2DPlot = new Bar2DPlot();

    //根据maptype选择的combine绘图属性
    private Plot plot;

    //默认示例数据
    public static final MapChartData MAP_CHART_DATA = new MapChartData();

    /**
     * Shared table from the English map keys of the old "newattr201106" format to localized map
     * names. It is filled in the instance constructor, not in the static block. readXML is an
     * instance method, so this instance's constructor has already filled the table before the
     * legacy branch looks a name up.
     */
    private static final HashMap XML_NAMES = new HashMap();

    static {
        // Fills the shared sample data once, when the class loads. getFirst gives each sample area
        // a first titled value, then getSecond names the same areas again with a second title. For
        // China the two values are 1000 and 800. Keys and titles are localized at class-load time,
        // so they follow the locale active then.
        getFirst();
        getSecond();
    }

    /**
     * 构造函数
     */
    public MapPlot() {
        // Every construction puts the same keys again into the static table. Repeats only
        // overwrite the values, with names localized for the current locale, so the table never
        // grows past these entries.
        XML_NAMES.put("World", Inter.getLocText("FR-Chart-World_Map"));
        XML_NAMES.put("China", Inter.getLocText("FR-Chart-Map_China"));
        XML_NAMES.put("Anhui", Inter.getLocText("FR-Chart-Map_Anhui"));
        XML_NAMES.put("Aomen", Inter.getLocText("FR-Chart-Map_Aomenbandao"));
        XML_NAMES.put("Beijing", Inter.getLocText("FR-Chart-Map_Beijing"));
        XML_NAMES.put("Tianjin", Inter.getLocText("FR-Chart-Map_Tianjing"));
        XML_NAMES.put("Hebei", Inter.getLocText("FR-Chart-Map_Hebei"));
        XML_NAMES.put("Shanxi", Inter.getLocText("FR-Chart-Map_Shanxi"));
        XML_NAMES.put("Nei Mongol", Inter.getLocText("FR-Chart-Map_Neimenggu"));
        XML_NAMES.put("Liaoning", Inter.getLocText("FR-Chart-Map_Liaoning"));
        XML_NAMES.put("Jilin", Inter.getLocText("FR-Chart-Map_Jilin"));
        XML_NAMES.put("Heilongjiang", Inter.getLocText("FR-Chart-Map_Heilongjiang"));
        XML_NAMES.put("Shanghai", Inter.getLocText("FR-Chart-Map_Shanghai"));
        XML_NAMES.put("Jiangsu", Inter.getLocText("FR-Chart-Map_Jiangsu"));
        XML_NAMES.put("Zhejiang", Inter.getLocText("FR-Chart-Map_Zhejiang"));
        XML_NAMES.put("Fujian", Inter.getLocText("FR-Chart-Map_Fujian"));
        XML_NAMES.put("Jiangxi", Inter.getLocText("FR-Chart-Map_Jiangxi"));
        XML_NAMES.put("Shandong", Inter.getLocText("FR-Chart-Map_Shandong"));
        XML_NAMES.put("Henan", Inter.getLocText("FR-Chart-Map_Henan"));
        XML_NAMES.put("Guangdong", Inter.getLocText("FR-Chart-Map_Guangdong"));
        XML_NAMES.put("Guangxi", Inter.getLocText("FR-Chart-Map_Guangxi"));
        XML_NAMES.put("Hainan", Inter.getLocText("FR-Chart-Map_Hainan"));
        XML_NAMES.put("Chongqing", Inter.getLocText("FR-Chart-Map_Chongqing"));
        XML_NAMES.put("Sichuan", Inter.getLocText("FR-Chart-Map_Sichuan"));
        XML_NAMES.put("Guizhou", Inter.getLocText("FR-Chart-Map_Guizhou"));
        XML_NAMES.put("Yunnan", Inter.getLocText("FR-Chart-Map_Yunnan"));
        XML_NAMES.put("Xizang", Inter.getLocText("FR-Chart-Map_Xizang"));
        XML_NAMES.put("Shaanxi", Inter.getLocText("FR-Chart-Map_Shaanxi"));
        XML_NAMES.put("Gansu", Inter.getLocText("FR-Chart-Map_Gansu"));
        XML_NAMES.put("Qinghai", Inter.getLocText("FR-Chart-Map_Qinghai"));
        XML_NAMES.put("Ningxia", Inter.getLocText("FR-Chart-Map_Ningxia"));
        XML_NAMES.put("Xinjiang", Inter.getLocText("FR-Chart-Map_Xinjiang"));
        XML_NAMES.put("Taiwan", Inter.getLocText("FR-Chart-Map_Taiwan"));
        XML_NAMES.put("Xianggangdao", Inter.getLocText("FR-Chart-Map_Xianggang"));

        // Bubble size cap for the embedded bubble sub-chart. If readXML later replaces bubblePlot
        // with a freshly read BubblePlot, this value is not set on the new object and only what
        // the read itself sets survives.
        bubblePlot.setMaxBubblePixel(50);
    }

    /**
     * 创建绘图对象的具体实现
     *
     * @param data 总的数据
     * @return 绘图对象
     */
    @Override
    public PlotGlyph createPlotGlyph(ChartData data) {
        // The steps below run in order. Shared Plot setup comes first, then the map fields are
        // copied onto the glyph. After that the combined sub-chart glyph is attached, the start
        // map is resolved, the area colours are set and area values are computed. Last come the
        // sub-chart labels and, for a normal heat map, the title percentages.
        MapPlotGlyph plotGlyph = new MapPlotGlyph();//地图的绘图对象

        install4PlotGlyph(plotGlyph, data);

        // The cast requires MapChartData; any other ChartData passed here throws
        // ClassCastException.
        plotGlyph.setMapData((MapChartData) data);
        // This is only the default. The call to getAllStartMapName below may replace it with the
        // single shown map or with the shared ancestor of the shown maps.
        plotGlyph.setMapName(mapName);
        plotGlyph.setSvgMap(isSvgMap);
        plotGlyph.setHeatMap(isHeatMap);
        plotGlyph.setHeatIndex(heatIndex);
        plotGlyph.setMapType(mapType);
        // Attaches a bubble, pie or column glyph when mapType asks for one; a normal map attaches
        // nothing here.
        setCombinePlotGlyph(plotGlyph);
        // Passes the stored field. The method clones the array before changing names, so the shown
        // names survive for later draws.
        getAllStartMapName(currentShowName, plotGlyph);
        plotGlyph.setAreaColors(hotAreaColor);
        plotGlyph.calculateGlyphFromAreaValue();
        // Visits only points whose combine glyph and its plot glyph are both present, so maps
        // without sub-charts leave every point untouched.
        createDataPointLabel4CombineGlyph(plotGlyph);

        // Title percentages are computed only for a plain heat map. A combined type or a map with
        // the heat layer turned off skips this step.
        if (mapType == MapType.Map_Normal && isHeatMap) {
            plotGlyph.calculateMapTitlePercentValue();
        }
        return plotGlyph;
    }

    /**
     * Each case builds a template glyph for the sub-chart from sample data rather than the real
     * map data. Bubbles use BubblePlot's static sample and pie and column use their plot's
     * defaultChartData. The template also carries the sub-plot's combined size percentage. Each
     * cast assumes createPlotGlyph returns the glyph class that matches the sub-plot.
     */
    private void setCombinePlotGlyph(MapPlotGlyph plotGlyph) {
        switch (mapType) {
            case Map_Bubble: {
                BubblePlotGlyph bubbleGlyph = (BubblePlotGlyph) bubblePlot.createPlotGlyph(BubblePlot.BUBBLE_CHART_DATA);
                bubbleGlyph.setCombinedSize(bubblePlot.getCombinedSize());//百分比大小
                plotGlyph.setBubblePlotGlyph(bubbleGlyph);
                break;
            }
            case Map_Pie: {
                PiePlotGlyph pieGlyph = (PiePlotGlyph) piePlot.createPlotGlyph(piePlot.defaultChartData());//跑出来的是一个饼图集合的绘图对象
                pieGlyph.setCombinedSize(piePlot.getCombinedSize());//百分比大小
                plotGlyph.setPiePlotGlyph(pieGlyph);
                break;
            }
            case Map_Column: {
                Bar2DPlotGlyph barGlyph = (Bar2DPlotGlyph) bar2DPlot.createPlotGlyph(bar2DPlot.defaultChartData());
                plotGlyph.setBar2DPlotGlyph(barGlyph);
                barGlyph.setCombinedSize(bar2DPlot.getCombinedSize());
                break;
            }
            // Map_Normal, and any type without its own case, gets no sub-chart glyph.
            default:
                break;
        }
    }

    /*
    * 根据当前显示的地图名逐级回溯上一级地图，确定起始的地图名
    * */
    private void getAllStartMapName(String[] currentShowName, MapPlotGlyph plotGlyph) {
        // With no shown names, the map name already set on the glyph stays.
        if (currentShowName == null || currentShowName.length <= 0) {
            return;
        }

        // A single non-empty name is used as is, without any parent lookup. A single empty name
        // falls through to the loop below instead.
        if (currentShowName.length == 1 && StringUtils.isNotEmpty(currentShowName[0])) {
            plotGlyph.setMapName(currentShowName[0]);
            return;
        }

        // A copy: the passes below replace the names with their parents, and the stored show
        // names must stay for the next draw.
        String[] currentShowTempName = currentShowName.clone();

        // Each pass replaces every name with its recorded parent map. The loop stops once all
        // names agree, and that name becomes the map name. It also stops as soon as any name comes
        // out empty, and then the earlier map name stays. Example with shown maps {Zhejiang,
        // Jiangsu} whose parent is China: the first pass gives {China, China}, so China is used.
        // Names are compared only after a replacement, so {Zhejiang, Zhejiang} also resolves to
        // China, not to Zhejiang.
        boolean needJoin = true;
        while (needJoin) {
            for (int i = 0; i < currentShowTempName.length; i++) {
                currentShowTempName[i] = Utils.objectToString(fromMapNames.get(currentShowTempName[i]));
            }

            // Comparing each neighbour pair is enough, because all adjacent pairs being equal
            // means all names are equal.
            boolean sameName = true;
            for (int i = 0; i < currentShowTempName.length - 1; i++) {
                if (!ComparatorUtils.equals(currentShowTempName[i], currentShowTempName[i + 1])) {
                    sameName = false;
                }
            }

            // An empty name overrides equality. Even when every name is empty, none of them is
            // used, and the loop ends.
            for (int i = 0; i < currentShowTempName.length; i++) {
                if (StringUtils.isEmpty(currentShowTempName[i])) {
                    needJoin = false;
                    sameName = false;
                    break;
                }
            }

            if (sameName) {
                plotGlyph.setMapName(currentShowTempName[0]);
                needJoin = false;
            }
        }
    }

    /**
     * 添加数据组属性到绘图对象中
     */
    @Override
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        MapChartData mapChartData = (MapChartData) data;
        // The parent links are rebuilt by the walk below. Clearing them first keeps links from a
        // previous data set out of getAllStartMapName.
        this.fromMapNames.clear();

        //给地图设置颜色区域及对应的颜色
        int size = hotAreaColor.getAreaNumber();
        //始终多加一个系列，值为空的点都放到最后一个系列中
        for (int i = 0; i < size + 1; i++) {
            // With N colour bands there are N + 1 series. Indices 0 to N - 1 hold the bands and
            // index N holds the areas without values. For example, 5 bands give series 0 to 4 plus
            // series 5. initDataPoint4Map relies on this by sending empty points to
            // getSeriesSize() - 1.
            DataSeries series = new DataSeries(i);
            plotGlyph.addSeries(series);
        }

        //从顶层地图开始逐层加入数据点
        int firstLayerIndex = 0;
        // The walk starts with the top map as both its own parent and the current map, at layer 0.
        // Because the names are equal, no parent link is recorded for the top map, and the
        // ancestor climb ends there.
        if (isSvgMap) {
            add4NextSeries4Svg(mapName, mapName, firstLayerIndex, plotGlyph, mapChartData, hotAreaColor);
        } else {
            add4NextSeries(mapName, mapName, firstLayerIndex, plotGlyph, mapChartData, hotAreaColor);
        }

        // Finds the range of the heat indicator over every filed point that carries an area value.
        // Empty points never get one in initDataPoint4Map. maxNum starts at 0, so the maximum
        // never drops below 0: values from -5 to -2 give the range -5 to 0.
        double maxNum = 0;
        double minNum = Double.MAX_VALUE;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                //数据点
                MapAreaValue mapAreaValue = ((DataPoint4Map) series.getDataPoint(j)).getAreaValue();
                if (mapAreaValue != null) {
                    double value = mapAreaValue.getTitleValueByIndex(heatIndex);
                    minNum = Math.min(minNum, value);
                    maxNum = Math.max(maxNum, value);
                }
            }
        }

        // When no point had an area value, the minimum would stay at Double.MAX_VALUE. It is reset
        // here so the colour range becomes 0 to 0.
        if (minNum == Double.MAX_VALUE) {
            minNum = 0;
        }
        // The range must be refreshed before initColor so that the band colours are computed for
        // the new minimum and maximum.
        hotAreaColor.refreshMinMax(minNum, maxNum);
        hotAreaColor.initColor();

        //按值重新确定每个点所在的颜色系列
        makeSurePointIndex(plotGlyph, hotAreaColor);

        createDataPointLabel(plotGlyph);//设置需要显示外层数据点标签值
    }

    /*
    * 统计总值并生成数据点标签
    * */
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        //统计所有的总值
        initTotalValue(plotGlyph);

        //只有普通地图才为每个系列生成标签
        if (mapType == MapType.Map_Normal) {
            // Only a normal map gets labels for each series. Combined maps label their sub-chart
            // points through createDataPointLabel4CombineGlyph instead.
            createDataLabel4EverySeries(plotGlyph);
        }
    }

    /*
     * 为组合图中的数据点生成标签
     */
    private void createDataPointLabel4CombineGlyph(MapPlotGlyph plotGlyph) {
        // For every map point that has a sub-chart, each point of that sub-chart is labelled
        // together with its owning map point. The work is four nested loops: map series, map
        // point, sub-series, sub-point.
        int size = plotGlyph.getSeriesSize();
        for (int i = 0; i < size; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                //数据点
                DataPoint4Map point = (DataPoint4Map) series.getDataPoint(j);
                if (point.getCombineGlyph() == null || point.getCombineGlyph().getPlotGlyph() == null) {
                    continue;
                }

                PlotGlyph tempGlyph = point.getCombineGlyph().getPlotGlyph();
                int tempSize = tempGlyph.getSeriesSize();
                for (int k = 0; k < tempSize; k++) {
                    DataSeries tempSeries = tempGlyph.getSeries(k);
                    int tempPointSize = tempSeries.getDataPointCount();
                    for (int h = 0; h < tempPointSize; h++) {
                        DataPoint tempPoint = tempSeries.getDataPoint(h);
                        createDataLabelWithDataPoint4Map(tempPoint, point);
                    }
                }
            }
        }
    }

    //按系列名统计总值，并计算每个数据点的百分比
    @SuppressWarnings({"unchecked", "boxing"})
    private void initTotalValue(PlotGlyph plotGlyph) {
        // Series names hold the map name each area belongs to, so the totals are per map layer,
        // not per colour series. Example: a map with two areas worth 100 and 300 gets the total
        // 400, and dealDataPointPercent later gives the areas 0.25 and 0.75.
        HashMap valueHas = new HashMap();//同名系列的总值
        int seriesSize = plotGlyph.getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                DataPoint point = series.getDataPoint(j);
                // The category index is the point's position within its current series. It is set
                // even for empty points, before they are skipped.
                point.setCategoryIndex(j);
                if (point.isValueIsNull()) {
                    continue;
                }

                String name = point.getSeriesName();
                // Removing and then putting is the same as overwriting, so the map always holds
                // one running total per name.
                if (valueHas.containsKey(name)) {
                    double tempVal = Utils.objectToNumber(valueHas.get(name), false).doubleValue();
                    valueHas.remove(name);
                    valueHas.put(name, new Double(tempVal + point.getValue()));
                } else {
                    valueHas.put(name, new Double(point.getValue()));
                }
            }
        }
        dealDataPointPercent(plotGlyph, valueHas);
    }

    /**
     * Divides each non-empty point's value by the total stored under its series name.
     */
    private void dealDataPointPercent(PlotGlyph plotGlyph, HashMap valueHas) {
        //遍历并设置百分比的值
        int seriesSize = plotGlyph.getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                DataPoint point = series.getDataPoint(j);
                if (point.isValueIsNull()) {
                    continue;
                }

                double val = Utils.objectToNumber(valueHas.get(point.getSeriesName()), false).doubleValue();
                // A zero total leaves the point's percentage unset instead of dividing by zero.
                // This happens, for example, when one area is 5 and another is -5.
                if (val != 0) {
                    point.setPercentValue(point.getValue() / val);
                }
            }
        }
    }

    /*
    * 地图的图例由热点区域颜色或当前区域的指标生成
    * */
    @Override
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // A null plot glyph yields no legend at all. This differs from the later branches, which
        // can return an empty LegendGlyph.
        if (plotGlyph == null) {
            return null;
        }

        MapPlotGlyph mapPlotGlyph = (MapPlotGlyph) plotGlyph;
        // Bitmap maps always use the colour-band legend, whatever mapType is set.
        if (!isSvgMap()) {
            return createBitMapLegendGlyph();
        }

        boolean isCombined = mapType != MapType.Map_Normal;
        DataPoint4Map dataPoint4Map = mapPlotGlyph.getCurrentMapDataPoint();
        MapAreaValue areaValue = null;
        LegendGlyph legendGlyph = new LegendGlyph();
        // A combined map shows the indicators of the current map point's area as legend entries.
        // Without a current point, control goes to the final branch instead.
        if (dataPoint4Map != null && isCombined) {
            areaValue = dataPoint4Map.getAreaValue();
            // A current point that carries no area value gets an empty legend glyph rather than
            // null.
            if (areaValue == null) {
                return legendGlyph;
            }

            LegendItem[] legendItems = null;
            if (mapType == MapType.Map_Bubble) {
                legendItems = getLegendItems4Bubble(areaValue);
            } else {
                legendItems = getLegendItems4BarPie(areaValue);
            }

            // Without a Legend configured, the freshly created empty LegendGlyph is returned.
            if (getLegend() != null) {
                //非空时，直接计算LegendGlyph属性
                legendGlyph = getLegend().createLegendGlyph(legendItems);
            }
        } else if ((!isCombined) && (!isHeatMap)) {
            legendGlyph = null;
        } else {
            if (getLegend() != null) {
                //非空时，直接计算LegendGlyph属性
                legendGlyph = getLegend().createLegendGlyph(new LegendItem[0]);
            }
        }

        return legendGlyph;
    }

    /**
     * Returns at most one item. Its colour is the first fill colour of the bubble plot, and its
     * label is the first indicator not used as the heat indicator. Example: indicators [Sales,
     * Profit] with heatIndex 0 on a heat map give one item, Profit. Without the heat layer the
     * item is Sales.
     */
    private LegendItem[] getLegendItems4Bubble(MapAreaValue areaValue) {
        int count = 1;
        int titleValueSize = areaValue.titleValueSize();

        Color[] colors = ChartBaseUtils.createFillColorArray(bubblePlot.getPlotFillStyle(), titleValueSize);
        // When the heat layer uses the only indicator, that indicator is already shown by the heat
        // colours, so no bubble item is made.
        if (isHeatMap && (heatIndex != -1) && titleValueSize == 1) {
            count = 0;
        }

        LegendItem[] ret = new LegendItem[count];
        if (count > 0) {
            for (int i = 0; i < titleValueSize; i++) {
                if (i == heatIndex && isHeatMap) {
                    continue;
                }

                ret[0] = new LegendItem("");
                LineMarkerIcon legendIcon = new LineMarkerIcon();
                legendIcon.setBackground(ColorBackground.getInstance(colors[0]));
                ret[0].setLineMarkerIcon(legendIcon);
                ret[0].setLabel(areaValue.getTitleValue(i).getTitle());//分层标题
                break;
            }
        }

        return ret;
    }

    /**
     * Makes one item per indicator, leaving out the heat indicator when the heat layer is on.
     * Colours come from the column plot's fill style for Map_Column and from the pie plot's
     * otherwise.
     */
    private LegendItem[] getLegendItems4BarPie(MapAreaValue areaValue) {
        int titleValueSize = areaValue.titleValueSize();

        Color[] colors = ChartBaseUtils.createFillColorArray(mapType == MapType.Map_Column ? bar2DPlot.getPlotFillStyle() : piePlot.getPlotFillStyle(), titleValueSize);
        int count = titleValueSize;
        // A heatIndex of -1 means no indicator is skipped. With any other index the list is one
        // shorter. If that index is past the last indicator, the tempCount bound below cuts off
        // the last indicator instead: with 2 indicators and heatIndex 5 only the first is listed.
        if (isHeatMap && (heatIndex != -1)) {
            count = count - 1;
        }

        LegendItem[] ret = new LegendItem[count];
        int tempCount = 0;
        // Colours follow tempCount, not i, so the remaining indicators take consecutive colours.
        // Example with A, B, C and heatIndex 1: A gets colors[0] and C gets colors[1].
        for (int i = 0; i < titleValueSize && tempCount < count; i++) {
            if (isHeatMap && i == heatIndex) {
                continue;
            }

            ret[tempCount] = new LegendItem("");
            LineMarkerIcon legendIcon = new LineMarkerIcon();
            legendIcon.setBackground(ColorBackground.getInstance(colors[tempCount]));
            ret[tempCount].setLineMarkerIcon(legendIcon);
            ret[tempCount].setLabel(areaValue.getTitleValue(i).getTitle());//分层标题
            tempCount++;
        }

        return ret;
    }

    /**
     * Builds one item for each band colour, labelled with that band's range text from
     * MapHotAreaColor. Without a Legend configured, an empty LegendGlyph is returned instead.
     */
    private LegendGlyph createBitMapLegendGlyph() {
        if (getLegend() == null) {
            return new LegendGlyph();
        }

        Color[] colors = hotAreaColor.initColor();
        LegendItem[] ret = new LegendItem[colors.length];
        for (int i = 0; i < colors.length; i++) {
            ret[i] = new LegendItem("");
            LineMarkerIcon legendIcon = new LineMarkerIcon();
            legendIcon.setBackground(ColorBackground.getInstance(colors[i]));
            ret[i].setLineMarkerIcon(legendIcon);
            ret[i].setLabel(hotAreaColor.getLabelWithInt(i));
        }

        return getLegend().createLegendGlyph(ret);
    }

    /*
    * 把mapNameMuti对应地图的各区域作为数据点加入系列中，并返回这些区域累加后的指标值
    * fromMapName是上一级的mapName值
    * mapNameMuti是当前的mapName值
    * */
    @SuppressWarnings({"unchecked"})
    private MapAreaValue add4NextSeries(String fromMapName, String mapNameMuti, int seriesIndex, PlotGlyph plotGlyph, MapChartData mapChartData, MapHotAreaColor mapHotAreaColor) {
        // Bitmap version of the layer walk. It returns the indicator totals of all areas in this
        // map so that the caller can value the parent area. A map name with no attributes
        // contributes a new, empty MapAreaValue and no points.
        MapAttr mapNameMutiXML = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapNameMuti);
        if (mapNameMutiXML == null) {
            return new MapAreaValue();
        }

        // Drill targets and the default data keys are always looked up in the top map's
        // attributes, whichever layer is being walked.
        MapAttr mapNameXMLTemp = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        MapAreaValue nextMapAreaValue = new MapAreaValue();
        // Each shape key of the current map becomes one data point.
        Iterator it = mapNameMutiXML.shapeValuesIterator();
        while (it.hasNext()) {
            String t = (String) it.next();
            DataPoint4Map point = new DataPoint4Map();//在地图中数据点也需要记录NameFrom与NameTo的值，在触发下钻事件或是上钻事件也是方便的
            point.setNameFrom(fromMapName);
            point.setLayerIndex(seriesIndex);

            // The series name is the current map's name. initTotalValue groups totals by it, so
            // percentages are worked out within one map layer.
            point.setSeriesName(mapNameMuti);
            // A parent link is stored only for a child map. The top layer, whose parent equals
            // itself, gets none. The same pair is written again for every shape, which has no
            // further effect.
            if (!ComparatorUtils.equals(mapNameMuti, fromMapName)) {
                this.fromMapNames.put(mapNameMuti, fromMapName);//记录上一级的地图名及下一级的地图名
            }

            String mapNameTo = mapNameXMLTemp.getLayerTo(t);
            String tempKeyValue = getDataUseName(mapNameXMLTemp, t, mapNameMuti);
            //记录是否有下一级，是否点击该区域可以下钻
            if (mapChartData.isHasLayerTo()) {
                point.setHasNextTo(StringUtils.isNotBlank(mapNameTo));
                point.setNameLayerTo(mapNameTo);
            } else {
                point.setHasNextTo(false);
                point.setNameLayerTo(StringUtils.EMPTY);
            }

            //这里还是name值
            point.setCategoryName(tempKeyValue);
            point.setCategoryOriginalName(t);
            // Files the point into a series and adds its values into nextMapAreaValue. That object
            // then holds this map's total.
            initDataPoint4Map(mapNameTo, mapNameMuti, tempKeyValue, seriesIndex, plotGlyph, mapChartData, mapHotAreaColor, point, nextMapAreaValue);
        }

        return nextMapAreaValue;
    }

    //矢量地图版本的add4NextSeries
    private MapAreaValue add4NextSeries4Svg(String fromMapName, String mapNameMuti, int seriesIndex, PlotGlyph plotGlyph, MapChartData mapChartData, MapHotAreaColor mapHotAreaColor) {
        // Same walk as add4NextSeries, but it reads vector map attributes and uses the vector key
        // lookup.
        MapSvgAttr mapNameMutiXML = MapSvgXMLHelper.getInstance().getMapAttr(mapNameMuti);
        if (mapNameMutiXML == null) {
            return new MapAreaValue();
        }

        MapSvgAttr mapNameXMLTemp = MapSvgXMLHelper.getInstance().getMapAttr(mapName);
        MapAreaValue nextMapAreaValue = new MapAreaValue();
        Iterator it = mapNameMutiXML.shapeValuesIterator();
        while (it.hasNext()) {
            String t = (String) it.next();
            DataPoint4Map point = new DataPoint4Map();//在地图中数据点也需要记录NameFrom与NameTo的值，在触发下钻事件或是上钻事件也是方便的
            point.setNameFrom(fromMapName);
            point.setLayerIndex(seriesIndex);
            point.setSeriesName(mapNameMuti);
            if (!ComparatorUtils.equals(mapNameMuti, fromMapName)) {
                this.fromMapNames.put(mapNameMuti, fromMapName);//记录上一级的地图名及下一级的地图名
            }

            String mapNameTo = mapNameXMLTemp.getLayerTo(t);
            String tempKeyValue = getDataUseName4Svg(mapNameXMLTemp, t, mapNameMuti);
            //记录是否有下一级，是否点击该区域可以下钻
            if (mapChartData.isHasLayerTo()) {
                point.setHasNextTo(StringUtils.isNotBlank(mapNameTo));
                point.setNameLayerTo(mapNameTo);
            } else {
                point.setHasNextTo(false);
                point.setNameLayerTo(StringUtils.EMPTY);
            }

            point.setCategoryName(tempKeyValue);
            point.setCategoryOriginalName(t);
            initDataPoint4Map(mapNameTo, mapNameMuti, tempKeyValue, seriesIndex, plotGlyph, mapChartData, mapHotAreaColor, point, nextMapAreaValue);
        }

        return nextMapAreaValue;
    }

    /**
     * A point drills into a child map only if drilling is enabled on both the point and the data,
     * the target is not blank, and the target differs from the current map. The last test keeps a
     * map that names itself as a target from recursing into itself.
     */
    private boolean isPointComNext(DataPoint4Map point, MapChartData chartData, String fromMapName, String mapNameTo) {
        return point.isHasNextTo() && chartData.isHasLayerTo() && !ComparatorUtils.equals(fromMapName, mapNameTo) && StringUtils.isNotBlank(mapNameTo);
    }

    /**
     * An area's value comes from its child map's totals when those are non-empty, then from its
     * own data entry, and otherwise the area is empty. Example: a province whose city map has one
     * city at 500 and one city without data gets 500, whatever its own entry says. Only non-empty
     * points add to nextMapAreaValue.
     */
    private void initDataPoint4Map(String mapNameTo, String mapNameMuti, String tempKeyValue, int seriesIndex, PlotGlyph plotGlyph, MapChartData mapChartData, MapHotAreaColor mapHotAreaColor, DataPoint4Map point, MapAreaValue nextMapAreaValue) {
        int temp_index = 0;
        MapAreaValue mapAreaValue = (MapAreaValue) mapChartData.getMapData(tempKeyValue);
        if (isPointComNext(point, mapChartData, mapNameMuti, mapNameTo)) {
            MapAreaValue childAreaValue;
            // The recursion goes one layer deeper, with the current map as parent. The child's
            // points are filed before this point is.
            if (isSvgMap) {
                childAreaValue = add4NextSeries4Svg(mapNameMuti, mapNameTo, seriesIndex + 1, plotGlyph, mapChartData, mapHotAreaColor);
            } else {
                childAreaValue = add4NextSeries(mapNameMuti, mapNameTo, seriesIndex + 1, plotGlyph, mapChartData, mapHotAreaColor);
            }

            //下一级为空
            if (childAreaValue.isTitleValueNull()) {
                //本级也为空
                if (mapAreaValue.isTitleValueNull()) {
                    // The point is kept but flagged empty with value 0. It goes into the extra
                    // last series, so it is skipped by totals, percentages and band sorting.
                    point.setValue(0);
                    point.setValueIsNull(true);
                    //放在最后一个系列中
                    temp_index = plotGlyph.getSeriesSize() - 1;
                } else {
                    double value = mapAreaValue.getTitleValueByIndex(heatIndex);
                    point.setValue(value);
                    point.setAreaValue(mapAreaValue);
                    checkMapAreaTitle(nextMapAreaValue, mapAreaValue);
                    // The band here comes from the colour limits as they stand during the walk.
                    // makeSurePointIndex later re-sorts it against the refreshed range.
                    temp_index = mapHotAreaColor.getColorsIndex(value);
                }
            } else {
                double value = childAreaValue.getTitleValueByIndex(heatIndex);
                point.setValue(value);
                point.setAreaValue(childAreaValue);
                checkMapAreaTitle(nextMapAreaValue, childAreaValue);
                temp_index = mapHotAreaColor.getColorsIndex(childAreaValue.getTitleValueByIndex(heatIndex));
            }
        } else {
            //下一级不存在，以本级数据为依据
            if (mapAreaValue.isTitleValueNull()) {
                point.setValue(0);
                point.setValueIsNull(true);
                temp_index = plotGlyph.getSeriesSize() - 1;
            } else {
                double value = mapAreaValue.getTitleValueByIndex(heatIndex);
                point.setValue(value);
                point.setAreaValue(mapAreaValue);
                checkMapAreaTitle(nextMapAreaValue, mapAreaValue);
                temp_index = mapHotAreaColor.getColorsIndex(value);
            }
        }

        // The series must exist already. addSeries2PlotGlyph creates all band series plus the
        // empty series before the walk starts.
        point.setSeriesIndex(temp_index);
        plotGlyph.getSeries(temp_index).addDataPoint(point);
    }

    //将来源区域的各指标值累加到目标区域中，目标为空时复制一份
    private void checkMapAreaTitle(MapAreaValue mapAreaValueTo, MapAreaValue mapAreaValueFrom) {
        // The first contributor is copied into new MapTitleValue objects, so later sums do not
        // change the source area. Each later contributor is added position by position, matched by
        // index rather than by title. Example: copying [Sales 100, Profit 20] and then adding [50,
        // 5] gives [150, 25].
        if (mapAreaValueTo.isTitleValueNull()) {
            int size = mapAreaValueFrom.titleValueSize();
            for (int i = 0; i < size; i++) {
                MapTitleValue v = mapAreaValueFrom.getTitleValue(i);
                mapAreaValueTo.addTitleValue(new MapTitleValue(v.getTitle(), v.getValue()));
            }
        } else {
            int size = mapAreaValueFrom.titleValueSize();
            for (int i = 0; i < size; i++) {
                MapTitleValue v = mapAreaValueFrom.getTitleValue(i);
                MapTitleValue v1 = mapAreaValueTo.getTitleValue(i);
                v1.setValue(v1.getValue() + v.getValue());
            }
        }
    }

    /**
     * Maps a shape key to the key used to look up data. The key comes from the top map by default;
     * on a lower layer, that layer's own attributes win when they exist.
     */
    private String getDataUseName(MapAttr mapNameXMLTemp, String t, String mapNameMuti) {
        String tempKeyValue = Utils.objectToString(mapNameXMLTemp.getNameToValue(t));
        if (!ComparatorUtils.equals(mapNameMuti, mapName)) {
            MapAttr mapNameMutiXMLTemp = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapNameMuti);
            if (mapNameMutiXMLTemp != null) {
                tempKeyValue = Utils.objectToString(mapNameMutiXMLTemp.getNameToValue(t));
            }
        }
        return tempKeyValue;
    }

    /**
     * Vector variant of getDataUseName. The vector attributes already return strings, so no
     * conversion is applied.
     */
    private String getDataUseName4Svg(MapSvgAttr mapNameXMLTemp, String t, String mapNameMuti) {
        String tempKeyValue = mapNameXMLTemp.getNameToValue(t);
        if (!ComparatorUtils.equals(mapNameMuti, mapName)) {
            MapSvgAttr mapNameMutiXMLTemp = MapSvgXMLHelper.getInstance().getMapAttr(mapNameMuti);
            if (mapNameMutiXMLTemp != null) {
                tempKeyValue = mapNameMutiXMLTemp.getNameToValue(t);
            }
        }
        return tempKeyValue;
    }

    /*
     * 把每个非空数据点移到与其值对应的颜色系列中
     */
    @SuppressWarnings({"unchecked"})
    private void makeSurePointIndex(PlotGlyph plotGlyph, MapHotAreaColor mapHotAreaColor) {
        // Moves each non-empty point into the band that matches its value under the refreshed
        // range. Empty points stay in the last series.
        HashMap dataLabelHas = new HashMap();

        int seriesSize = plotGlyph.getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            DataSeries series = plotGlyph.getSeries(i);
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                DataPoint point = series.getDataPoint(j);
                if (point.isValueIsNull()) {
                    continue;//只处理非空的数据区域
                }

                int t_index = mapHotAreaColor.getColorsIndex(point.getValue());
                //有的时候会不匹配，修改后添加上
                if (t_index != i) {
                    series.removeDataPoint(point);
                    point.setSeriesIndex(t_index);
                    plotGlyph.getSeries(t_index).addDataPoint(point);
                    // Removing the point shifts the next one into slot j. Stepping j and the count
                    // back makes sure that point is not skipped.
                    j--;
                    pointSize--;
                }
            }
        }

        dealDataPointPercent(plotGlyph, dataLabelHas);
    }

    /**
     * Replaces the band settings object used for series layout, legends, XML and equals. Set it
     * before the next draw, not during one.
     */
    public void setMapAreaColor(MapHotAreaColor hotAreaColor) {
        this.hotAreaColor = hotAreaColor;
    }

    public MapHotAreaColor getMapAreaColor() {
        return this.hotAreaColor;
    }

    public MapType getMapType() {
        return this.mapType;
    }

    /**
     * Setting the type also re-points plot, so getCurrentCombinedPlot and equals see the matching
     * sub-plot.
     */
    public void setMapType(MapType mapType) {
        this.mapType = mapType;
        this.checkMapType();
    }

    /**
     * 返回热点地图是否显示
     *
     * @return 是返回true
     */
    public boolean isHeatMap() {
        return isHeatMap;
    }

    /**
     * 地图是否显示渐变层
     *
     * @param isHeatMap 地图是否显示渐变层
     */
    public void setHeatMap(boolean isHeatMap) {
        this.isHeatMap = isHeatMap;
    }

    /**
     * 显示地图的第几个指标的属性
     *
     * @return 显示第几个指标的属性
     */
    public int getHeatIndex() {
        return heatIndex;
    }

    /**
     * 显示地图的第几个指标的属性
     *
     * @param heatIndex 显示地图的第几个指标的属性
     */
    public void setHeatIndex(int heatIndex) {
        // No range check is applied here. The legend builders treat -1 as "no heat indicator".
        this.heatIndex = heatIndex;
    }

    public String getPlotDataPaneName() {
        return "MapPlot";
    }

    /**
     * 设置地图名称
     *
     * @param mapName 地图名称
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * 是否矢量地图
     *
     * @return 是矢量地图就返回true
     */
    public boolean isSvgMap() {
        return isSvgMap;
    }

    /**
     * 是否使用矢量地图
     *
     * @param isSvgMap 显示地图
     */
    public void setSvgMap(boolean isSvgMap) {
        this.isSvgMap = isSvgMap;
    }

    /**
     * 返回与绘图类型对应的绘图类型
     *
     * @return 具体的绘图类型
     */
    public Plot getCurrentCombinedPlot() {
        // Re-syncs plot with mapType on every call. A normal map returns null.
        this.checkMapType();
        return this.plot;
    }


    /**
     * 返回顶层的地图名
     *
     * @return 顶层的地图名
     */
    public String getMapName() {
        return this.mapName;
    }

    public String[] getCurrentShowName() {
        return currentShowName;
    }

    /**
     * Stores the caller's array as given. createPlotGlyph reads it on every draw to choose the
     * start map.
     */
    public void setCurrentShowName(String[] currentShowName) {
        this.currentShowName = currentShowName;
    }

    /**
     * 返回这个绘图属性器的名称
     *
     * @return 返回GIS地图名称
     */
    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Map_Map");
    }

    /**
     * 返回是否含有坐标轴
     *
     * @return 没有坐标轴就返回false
     */
    public boolean isHaveAxis() {
        // Map charts draw no axes.
        return false;
    }


    /**
     * plot的类型是否匹配
     *
     * @param p 被判断的图表属性
     * @return 相同就返回true
     */
    public boolean matchPlotType(Plot p) {
        return p instanceof MapPlot;
    }

    /**
     * 默认的数据
     *
     * @return 图表数据
     */
    public ChartData defaultChartData() {
        // Returns the shared static sample data, so every caller gets the same object.
        return MAP_CHART_DATA;
    }

    /**
     * Unlike defaultChartData, this returns a new empty data set on each call.
     */
    public ChartData createNullChartData() {
        return new MapChartData();
    }

    /**
     * Sample first-indicator values keyed by localized area names. Running it again would add the
     * same areas once more.
     */
    private static final void getFirst() {
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_China"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1000)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Xinjiang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Guangdong"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 200)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Fuzhou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Tianjing"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 600)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Huhehaote"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 700)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Shenyang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 800)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Changchun"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 900)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Haerbin"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1000)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Hangzhou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Hefei"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1200)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Nanchang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Jinan"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1400)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Wuhan"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1500)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Changsha"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 1600)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Guangzhou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 500)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Nanning"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 600)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Haikou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 500)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Chengdu"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Guiyang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 200)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Kunming"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Lasa"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 400)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Xian"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 500)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Yinchuan"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Wulumuqi"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 500)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Shijiazhuang"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Taiyuan"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Shanghai"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Chongqing"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 200)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Lanzhou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Xining"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Nanjing"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Zhengzhou"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 100)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Taibei"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 200)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Zhongxiqu"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 300)));
        MAP_CHART_DATA.addMapData(Inter.getLocText("FR-Chart-Map_Aomenbandao"), new MapAreaValue(new MapTitleValue(Inter.getLocText("FR-Chart-Map_Title"), 500)));
    }

    /**
     * Adds a second titled value to each area that getFirst named, giving the sample data two
     * indicators per area.
     */
    private static final void getSecond() {
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_China"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 800));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Xinjiang"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 600));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Guangdong"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 100));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Fuzhou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Tianjing"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 800));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Huhehaote"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 500));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Shenyang"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Changchun"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Haerbin"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Hangzhou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Hefei"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 600));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Nanchang"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 800));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Jinan"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 900));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Wuhan"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 900));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Changsha"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 1000));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Guangzhou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 250));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Nanning"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 1000));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Haikou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 800));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Chengdu"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 200));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Guiyang"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 100));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Kunming"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Lasa"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 500));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Xian"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 200));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Yinchuan"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Wulumuqi"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Shijiazhuang"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Taiyuan"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 500));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Shanghai"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Chongqing"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Lanzhou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 600));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Xining"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 100));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Nanjing"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 500));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Zhengzhou"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 400));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Taibei"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 300));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Zhongxiqu"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 200));
        MAP_CHART_DATA.addTitleValue(Inter.getLocText("FR-Chart-Map_Aomenbandao"), new MapTitleValue(Inter.getLocText("FR-Chart-Map_Second_Title"), 200));
    }

    /**
     * 获得不支持交互面板
     *
     * @return 返回不支持的面板
     */
    @Override
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{1, 2};
    }

    /**
     * 读取XML
     *
     * @param reader xml读取
     */
    public void readXML(XMLableReader reader) {
        // The base class reads its own part first. This method then handles the map-specific child
        // elements at the reader's position.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Current format. A missing mapName attribute keeps the present name, while the other
            // settings are read in every case.
            if (ComparatorUtils.equals("newattr201212", tagName)) {
                if (reader.getAttrAsString("mapName", null) != null) {
                    this.mapName = reader.getAttrAsString("mapName", null);
                }
                readMapInfo(reader);
            } else if (ComparatorUtils.equals("newattr201106", tagName)) {//老格式
                if (reader.getAttrAsString("mapName", null) != null) {
                    this.mapName = reader.getAttrAsString("mapName", null);
                    if (XML_NAMES.containsKey(mapName)) {
                        this.mapName = Utils.objectToString(XML_NAMES.get(mapName));//兼容多语言
                    } else {
                        this.mapName = Inter.getLocText("FR-Chart-Map_China");
                    }
                }
                readMapInfo(reader);
            } else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
                // The band settings sit one level deeper, so a nested reader is used to reach the
                // MapHotAreaColor element inside.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
                    }
                });
            } else if (ComparatorUtils.equals(tagName, "BubblePlot")) {
                bubblePlot = (BubblePlot) reader.readXMLObject(new BubblePlot());
            } else if (ComparatorUtils.equals(tagName, "Plot")) {
                piePlot = (PiePlot) reader.readXMLObject(new PiePlot());
            } else if (ComparatorUtils.equals(tagName, "CategoryPlot")) {
                bar2DPlot = (Bar2DPlot) reader.readXMLObject(new Bar2DPlot());
            }
        }

        // Runs after every call, so plot always follows the mapType that was just read.
        this.checkMapType();
    }

    private void readMapInfo(XMLableReader reader) {
        // Missing attributes fall back to a bitmap map, a normal type, no heat layer and heat
        // index 0. The first differs from the field default, which is a vector map.
        // MapType.valueOf throws IllegalArgumentException on an unknown type name.
        isSvgMap = reader.getAttrAsBoolean("isSvgMap", false);
        mapType = MapType.valueOf(reader.getAttrAsString("mapType", "Map_Normal"));
        isHeatMap = reader.getAttrAsBoolean("isHeatMap", false);
        heatIndex = reader.getAttrAsInt("heatIndex", 0);
    }

    /**
     * 输出XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        super.writeXML(writer);

        // Always writes the current tag and never the old one, so files in the old format are
        // saved in the new form.
        writer.startTAG("newattr201212").attr("mapName", this.mapName).attr("isSvgMap", this.isSvgMap).attr("mapType", this.mapType.toString()).attr("isHeatMap", this.isHeatMap).attr("heatIndex", this.heatIndex).end();

        if (hotAreaColor != null) {
            hotAreaColor.writeXML(writer);
        }

        // All three sub-plots are written whatever mapType is, so switching the type keeps each
        // sub-chart's settings.
        if (bubblePlot != null) {
            bubblePlot.writeXML(writer);
        }

        if (piePlot != null) {
            piePlot.writeXML(writer);
        }

        if (bar2DPlot != null) {
            bar2DPlot.writeXML(writer);
        }

        writer.end();
    }

    /**
     * 判断相等
     *
     * @param obj 其他对象
     * @return 相等就返回true
     */
    public boolean equals(Object obj) {
        // Only the sub-plot of the current type is compared, and the other two are ignored. The
        // shown names and the parent links are ignored too. Calling getCurrentCombinedPlot also
        // re-syncs plot on both objects.
        return (obj instanceof MapPlot
                && super.equals(obj)
                && this.isSvgMap == ((MapPlot) obj).isSvgMap
                && this.isHeatMap == ((MapPlot) obj).isHeatMap
                && this.heatIndex == ((MapPlot) obj).heatIndex
                && ComparatorUtils.equals(this.hotAreaColor, ((MapPlot) obj).getMapAreaColor())
                && ComparatorUtils.equals(this.mapName, ((MapPlot) obj).getMapName())
                && ComparatorUtils.equals(this.mapType, ((MapPlot) obj).getMapType())
                && ComparatorUtils.equals(this.getCurrentCombinedPlot(), ((MapPlot) obj).getCurrentCombinedPlot()));
    }

    public Object clone() throws CloneNotSupportedException {
        // After the base copy, the three sub-plots and the band settings are replaced with clones,
        // so edits to the copy's settings do not reach this plot. The copy's plot field keeps
        // whatever super.clone gave it until checkMapType next runs. getCurrentCombinedPlot,
        // setMapType and readXML each run it.
        MapPlot mapPlot = (MapPlot) super.clone();

        if (bubblePlot != null) {
            mapPlot.bubblePlot = (BubblePlot) bubblePlot.clone();
        }

        if (piePlot != null) {
            mapPlot.piePlot = (PiePlot) piePlot.clone();
        }

        if (bar2DPlot != null) {
            mapPlot.bar2DPlot = (Bar2DPlot) bar2DPlot.clone();
        }

        if (this.hotAreaColor != null) {
            mapPlot.hotAreaColor = (MapHotAreaColor) this.hotAreaColor.clone();
        }

        return mapPlot;
    }

    //刚插入地图的时候，点击交替工具 前面的小图的路径
    public String getPlotSmallIconPath() {
        return "/com/fr/design/images/toolbar/map/0";
    }

    /**
     * 地图样式
     *
     * @return 图表类型
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.MAP;
    }

    @Override
    public boolean isMapPlot() {
        return true;
    }

    @Override
    public boolean isSupportPlotBackground() {
        // Map charts take no plot background.
        return false;
    }

    /**
     * Keeps plot aliased to the sub-plot matching mapType, or null for a normal map. It has to run
     * again whenever mapType or any sub-plot field is replaced.
     */
    private void checkMapType() {
        switch (mapType) {
            case Map_Bubble:
                plot = bubblePlot;
                break;
            case Map_Pie:
                plot = piePlot;
                break;
            case Map_Column:
                plot = bar2DPlot;
                break;
            default:
                plot = null;
        }
    }

    /**
     * 是否是地图属性绘图属性
     *
     * @return 是否是Map
     */
    @Override
    public boolean isMapKindLabel() {
        return true;
    }

    @Override
    public void dealFormula(Calculator c) {
        // Formulas in the band settings are evaluated after the base plot's formulas.
        super.dealFormula(c);
        hotAreaColor.dealFormula(c);
    }
}
