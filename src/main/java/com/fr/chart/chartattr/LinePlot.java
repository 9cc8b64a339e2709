/*
 * Configures a line chart: a category plot that is optionally curved and builds a LinePlotGlyph.
 * When the category axis holds dates, createPlotGlyph first sorts the chart data ascending by date
 * in place, reordering every series row the same way so values stay aligned with their categories.
 * XML output wraps the parent's content in a CategoryPlot tag and adds the curve flag in a Show
 * tag. Reading turns off stacking and percentage and maps older showLine/showMarker attributes
 * onto the condition collection. The remaining methods report supported features and type
 * identity.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 折线图
 */
public class LinePlot extends CategoryPlot {
    private static final long serialVersionUID = 8277372084403680598L;
    private static final int LINE_CHART = 0;
    /**
     * These sample series names and two rows of six values feed defaultChartData.
     */
    private static final Object[] LINE_SERIES_NAME = {"N", "C"};
    private static final Object[][] LINE_VALUE = {
            {"5", "40", "18", "14", "70", "85"},
            {"36", "75", "53", "57", "40", "45"},
    };

    /**
     * This flag is copied to the glyph in install4PlotGlyph and written as the Show tag's Curve
     * attribute.
     */
    private boolean isCurve = false;

    /**
     * 构造函数
     */
    public LinePlot() {
        // Stacking starts off, and readXML turns it off again after parsing.
        setStacked(false);
    }

    /**
     * 面板是否支持趋势线的概念
     * 普通折线图支持
     *
     * @return 支持则返回true,否则false.
     */
    public boolean isSupportTrendLine() {
        // Trend lines are offered only while the plot is not stacked.
        return !isStacked();
    }

    /**
     * 是否支持多选分类
     *
     * @return 折线图支持多选分类
     */
    public boolean isSupportMoreCate() {
        return true;
    }

    /**
     * 是否支持图表缩放类别轴
     */
    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    /**
     * 是否支持XY轴反转绘制
     *
     * @return 支持则返回true,否则false.
     */
    public boolean isSupportAxisReverse() {
        return true;
    }

    /**
     * 支持系列拖动
     *
     * @return 折线图支持系列拖动
     */
    public boolean isSupportSeriesDrag() {
        return true;
    }

    /**
     * createPlotGlyph
     *
     * @param chartData 数据
     * @return PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        LinePlotGlyph plotGlyph = new LinePlotGlyph();
        //这里先对chartData进行预置化.
        sortChartData(chartData);

        install4PlotGlyph(plotGlyph, chartData);
        installAxisGlyph(plotGlyph, chartData);
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);

        return plotGlyph;
    }

    /**
     * 排序 ChartData 默认是升序.
     *
     * @param chartData ChartData 图表数据
     */
    private void sortChartData(ChartData chartData) {
        // The x axis is cast to CategoryAxis. Null data or a non-date axis leaves the data
        // untouched.
        CategoryAxis categoryAxis = (CategoryAxis) getxAxis();
        if (chartData == null || !categoryAxis.isDate()) {
            return;
        }
        //先对category排序
        NormalChartData normalChartData = (NormalChartData) chartData;

        Object[] category_array = normalChartData.getCategory_array();

        int[] category_values = new int[category_array.length];

        for (int i = 0; i < category_array.length; i++) {
            // Each category is parsed as a date and turned into an int according to the axis main
            // type; the cast to int truncates the returned value.
            category_values[i] = (int) ChartBaseUtils.date2Int(DateUtils.object2Date(category_array[i], true), categoryAxis.getMainType());
        }

        //再用category的order对应series
        int[] orders = new int[category_array.length];
        // Each category's rank is the number of smaller values plus equal values that come
        // earlier. Example: values [30, 10, 30] give orders [1, 0, 2], so ties keep their order
        // and no two get the same slot.
        for (int i = 0; i < category_array.length; i++) {
            int s = 0;
            int value = category_values[i];
            for (int j = 0; j < category_values.length; j++) {
                // 相同值按原顺序排，避免位置重复
                if (value > category_values[j] || (value == category_values[j] && j < i)) {
                    s++;
                }
            }
            orders[i] = s;
        }

        Object[][] series_value_2D = normalChartData.getSeries_value_2D();
        for (int i = 0; i < series_value_2D.length; i++) {
            Object[] temp = series_value_2D[i];
            // Each series row is replaced inside the shared 2D array using the same ranks, which
            // keeps values aligned with their categories.
            series_value_2D[i] = getOrderedValues(temp, orders);
        }
        // The category array is reordered last, using the ranks computed from its original order.
        normalChartData.setCategory_array(getOrderedValues(category_array, orders));
    }

    /**
     * 按顺序重新排列数据
     *
     * @param temp  待排序的数据
     * @param order 要排序的根据
     * @return 返回的数据
     */
    private Object[] getOrderedValues(Object[] temp, int[] order) {
        // Element i is placed at position order[i]; e.g. ["a", "b", "c"] with [1, 0, 2] gives
        // ["b", "a", "c"].
        Object[] list = new Object[temp.length];

        for (int i = 0; i < temp.length; i++) {
            list[order[i]] = temp[i];
        }
        return list;
    }

    /**
     * 安装属性到PlotGlyph.
     *
     * @param plotGlyph 渲染属性
     * @param chartData 数据
     */
    public void install4PlotGlyph(LinePlotGlyph plotGlyph, ChartData chartData) {
        // The parent installs the shared category-plot attributes first, then the curve flag is
        // applied.
        super.install4PlotGlyph(plotGlyph, chartData);

        plotGlyph.setCurve(isCurve);
    }

    /**
     * 设置是不是曲线
     *
     * @param curve 曲线：true, 否则false.
     */
    public void setCurve(boolean curve) {
        this.isCurve = curve;
    }

    /**
     * 是不是曲线
     * 曲线为：true.
     *
     * @return 返回是不是曲线
     */
    public boolean isCurve() {
        return this.isCurve;
    }

    /**
     * 得到一个参考数据系列的LegendMarkerIcon.
     *
     * @param picker 数据系列
     * @return 返回得到的一个参考数据系列的LegendMarkerIcon.
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries picker, Color[] colors) {
        return getLegendMarkerIcon4Line(picker, colors);
    }

    /**
     * getPlotName
     *
     * @return String
     */
    public String getPlotName() {
        String plotName = Inter.getLocText("I-LineStyle_Line");
        // A null condition collection counts as having no default null marker.
        boolean isDefaultNullMarker = getConditionCollection() == null ? false : getConditionCollection().isDefaultNullMarker();
        if (isDefaultNullMarker) {
            // Prefixes build up front to back. Example: marker, stacked and percentage all set
            // give Percent + Stacked + Data Marker + Line.
            plotName = Inter.getLocText(new String[]{"Data", "Marker"}) + plotName;
        }
        if (isStacked()) {
            plotName = Inter.getLocText("FR-Chart-Type_Stacked") + plotName;
        }
        if (getyAxis().isPercentage()) {
            plotName = Inter.getLocText("Chart-Use_Percent") + plotName;
        }
        return plotName;
    }


    /**
     * 判断是否与绘图器的对应的GUI界面的类型匹配
     *
     * @param painter 对应的绘图器
     * @return 返回当前的图表是否与绘图器的对应的GUI界面的类型匹配
     */
    public boolean match4GUI(Plot painter) {
        if (painter == null) {
            return false;
        }
        // Null gives false; otherwise the painter must be a LinePlot and also pass the parent's
        // check.
        return painter instanceof LinePlot && super.match4GUI(painter);
    }

    /**
     * 判断是否与绘图器的类型匹配
     *
     * @param painter 要比较的绘图器
     * @return 返回当前的图表是否与绘图器的类型匹配
     */
    public boolean matchPlotType(Plot painter) {
        // This is an instanceof test, so subclasses of LinePlot also match.
        return painter instanceof LinePlot;
    }

    /**
     * defaultChartData
     *
     * @return ChartData
     */
    public ChartData defaultChartData() {
        // A date axis gets date categories and any other axis gets string categories; both use the
        // same sample series.
        return ((CategoryAxis) getxAxis()).isDate() ? new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, LINE_SERIES_NAME, LINE_VALUE) : new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, LINE_SERIES_NAME, LINE_VALUE);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // The parent reads every node first; the extra handling applies to child nodes only.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Show".equals(tagName)) {
                this.setCurve(reader.getAttrAsBoolean("Curve", false));
                // showLine="false" calls changeAttrNone with true and showMarker="false" calls it
                // with false; absent attributes default to true, so nothing changes.
                if (reader.getAttrAsBoolean("showLine", true) == false) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
                }
                if (reader.getAttrAsBoolean("showMarker", true) == false) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
                }
            }

            // Percentage and stacking are reset on every child node read, whatever the XML holds.
            if (getyAxis() != null) {
                // 折线图默认不要百分比
                getyAxis().setPercentage(false);
            }
            this.setStacked(false); //解析时直接去除掉折线图的堆积
        }
    }

    /**
     * 写XML.
     *
     * @param writer xml输出文件
     */
    public void writeXML(XMLPrintWriter writer) {
        // Only Curve is written to Show, so the showLine and showMarker attributes are read but
        // never written back.
        writer.startTAG("CategoryPlot");

        super.writeXML(writer);
        // line-chart
        writer.startTAG("Show").attr("Curve", isCurve).end();

        writer.end();
    }

    /**
     * Clone
     *
     * @return 复制后的
     * @throws CloneNotSupportedException 克隆不支持异常
     */
    public Object clone() throws CloneNotSupportedException {
        // isCurve is a primitive, so nothing is done beyond the parent's clone.
        LinePlot lp = (LinePlot) super.clone();
        return lp;
    }

    /**
     * 比较是否相等
     *
     * @param obj 被比较的对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Equality adds the curve flag on top of the parent's comparison.
        return obj instanceof LinePlot && super.equals(obj) &&
                ((LinePlot) obj).isCurve() == isCurve;
    }

    /**
     * getPlotSmallIconPath
     *
     * @return String
     */
    public String getPlotSmallIconPath() {
        // The icon path ends with the detail type, 0.
        return "com/fr/design/images/toolbar/line/" + LINE_CHART;
    }

    /**
     * 得到图表类型
     *
     * @return 返回图表类型
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.LINE;
    }

    /**
     * getDetailType
     *
     * @return int
     */
    public int getDetailType() {
        return LINE_CHART;
    }


    /**
     * 是否支持坐标轴标签换行显示
     *
     * @return 支持则返回true, 否则返回false.
     */
    protected boolean isSupportAxisLabelWrapShow() {
        return true;
    }

    /**
     * 是否支持提示中的系列类型
     */
    public boolean isSupportTooltipSeriesType() {
        return true;
    }

    /**
     * 是否接收该类
     *
     * @param tarClass 比较的类
     * @return 是否接收
     */
    @Override
    public boolean accept(Class<? extends Plot> tarClass) {
        // Only the exact LinePlot class is accepted, whereas matchPlotType also accepts
        // subclasses.
        return ComparatorUtils.equals(LinePlot.class, tarClass);
    }
}
