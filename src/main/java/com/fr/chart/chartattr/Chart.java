/*
 * Holds one chart's settings (optional title, plot, a data definition used as filter, JS-draw and
 * global-style flags, and a JSON options map with wrapper name, required script names and image
 * path) and turns them into a glyph tree for rendering. createGlyph fills a ChartGlyph with these
 * settings, then builds a title glyph, a plot glyph from the given data, a legend from that plot
 * glyph and, unless the data has second-level categories, a data-sheet glyph. Errors in the title,
 * plot or data-sheet steps are logged and replaced by an empty or null part instead of being
 * thrown. readXML and writeXML persist the same fields, with compatibility steps for older plot
 * class names, custom plots and pie definitions. Formula passes visit the title, then the plot,
 * and modFormulaString and clone also cover the definition.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BasePlot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.List;

public class Chart extends GeneralInfo implements BaseChart {
    private static final long serialVersionUID = -2818043793300636874L;

    public static final String XML_TAG = "Chart";
    /**
     * Extra JSON configuration, written as one string attribute, compared by its string form in
     * equals and copied in clone by reparsing that string.
     */
    private JSONObject options = new JSONObject();
    /**
     * Default wrapper name, which readChartXML also restores when the attribute is absent.
     */
    protected String wrapperName = "FineChart";
    private String customChartID = StringUtils.EMPTY;
    /**
     * Script names stored in XML as one comma-joined attribute and split back on commas by
     * readRequiredJS.
     */
    protected String[] requiredJS = new String[0];
    private String chartImagePath = StringUtils.EMPTY;//图表图片所在的路径

    /**
     * May be null, in which case isUseMoreDate is false and defaultChartData uses the plot's plain
     * sample data.
     */
    private TopDefinitionProvider filterDefinition;
    private boolean isStyleGlobal = false;

    private Title title;
    private Plot plot;
    /**
     * Defaults to true and is copied into every glyph built by createGlyph.
     */
    private boolean isJSDraw = true;

    public Chart() {
        // With this constructor plot stays null, so getChartName and getPlotType return an empty
        // string and createGlyph sets no plot, legend or data-sheet glyph.
        this.title = null;
    }

    /**
     * 构造
     *
     * @param p 绘图风格
     */
    public Chart(Plot p) {
        // Gives a new chart a grey border (150, 150, 150) with border style 0; initChart applies
        // the same defaults to an existing instance.
        plot = p;
        setBorderColor(new Color(150, 150, 150));
        setBorderStyle(0);
    }

    /**
     * plot 初始化
     *
     * @param basePlot plot
     */
    public void initChart(BasePlot basePlot) {
        // The argument must really be a Plot, or the cast throws ClassCastException.
        plot = (Plot) basePlot;
        setBorderColor(new Color(150, 150, 150));
        setBorderStyle(0);
    }

    public String getChartName() {
        return this.plot == null ? StringUtils.EMPTY : plot.getPlotName();
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * 返回绘图风格对象
     *
     * @return 绘图风格对象
     */
    public Plot getPlot() {
        return plot;
    }

    public BasePlot getBasePlot() {
        return plot;
    }

    public void setFilterDefinition(TopDefinitionProvider filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public TopDefinitionProvider getFilterDefinition() {
        return this.filterDefinition;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public void changePlotFormat4ADHOC(Format format) {
        // Requires a plot to be set; the format goes only into the plot's hot tooltip style.
        this.getPlot().getHotTooltipStyle().setFormat(format);
    }

    public void setJSDraw(boolean isJSDraw) {
        this.isJSDraw = isJSDraw;
    }

    public boolean isJSDraw() {
        return isJSDraw;
    }

    public BaseChartGlyph createGlyph(ChartData data) {
        // The plot glyph must be built before the legend and data sheet, because both are derived
        // from it; if plot glyph creation failed, they receive null.
        ChartGlyph chartGlyph = new ChartGlyph();
        chartGlyph.setDataDefinition(filterDefinition);
        chartGlyph.setGeneralInfo(this);
        chartGlyph.setJSDraw(isJSDraw());
        chartGlyph.setOptions(options);
        chartGlyph.setWrapperName(wrapperName);
        chartGlyph.setRequiredJS(requiredJS);
        chartGlyph.setChartImagePath(chartImagePath);
        // This step also creates a default Title when none is set, so a chart with a null title
        // keeps a title after its first glyph is built.
        createTitleGlyph4ChartGlyph(chartGlyph);
        PlotGlyph plotGlyph = createPlotGlyph4ChartGlyph(data, chartGlyph);
        createLegendGlyph(chartGlyph, plotGlyph);
        String type = "aaaaa";
        // For example, NormalChartData whose second categories array has length 2 gets no
        // data-sheet glyph, while a null or empty array gets one.
        if (!isMoreCateData(data)) {
            createDataSheetGlyph4ChartGlyph(chartGlyph, plotGlyph);
        }
        return chartGlyph;
    }

    /**
     * 判断当前数据是否是多分类数据
     *
     * @param data 图表的数据
     * @return 如果是多分类数据，返回true，否则返回false
     */
    private boolean isMoreCateData(ChartData data) {
        // Only NormalChartData can count as multi-category; any other type, and null, gives false.
        if (data instanceof NormalChartData) {
            NormalChartData normalChartData = (NormalChartData) data;
            return normalChartData.getSecondCates() != null && normalChartData.getSecondCates().length > 0;
        }
        return false;
    }

    public ChartData createNullChartData() {
        // Without a plot the fallback is a 1x1 data set whose category, series and value are all
        // empty strings.
        return this.getPlot() != null ?
                this.getPlot().createNullChartData() :
                new NormalChartData(new Object[]{StringUtils.EMPTY}, new Object[]{StringUtils.EMPTY}, new Object[][]{{StringUtils.EMPTY}});
    }

    /**
     * 创建title
     *
     * @param chartGlyph 总的glyph
     */
    private void createTitleGlyph4ChartGlyph(ChartGlyph chartGlyph) {
        if (title == null) {
            title = new Title();
        }
        try {
            chartGlyph.setTitleGlyph(title.createGlyph());
        } catch (Exception exp) {
            chartGlyph.setTitleGlyph(new TitleGlyph());
            String message = "Error happens at Chart Title.\n" + "error message is " + exp.getMessage();
            FRContext.getLogger().error(message, exp);
        }
    }

    private void createLegendGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
        // Without a plot no legend glyph is set on the chart glyph.
        if (plot == null) {
            return;
        }
        chartGlyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
    }


    private PlotGlyph createPlotGlyph4ChartGlyph(ChartData data, ChartGlyph chartGlyph) {
        // Stays null when there is no plot or createPlotGlyph throws, and callers pass that null
        // on to the legend and data-sheet steps.
        PlotGlyph plotGlyph = null;
        try {
            if (plot != null) {
                plotGlyph = plot.createPlotGlyph(data);
                chartGlyph.setPlotGlyph(plotGlyph);
            }
        } catch (Exception exp) {
            chartGlyph.setPlotGlyph(null);
            String message = "Error happens at Chart Plot.\n" + "error message is " + exp.getMessage();
            FRContext.getLogger().error(message, exp);
        }
        return plotGlyph;
    }

    /**
     * 简化图表：去掉标题和图例，缩小数据表字体，隐藏仪表盘刻度标签
     */

    public void changeSimDemo4ADHOC() {
        setTitle(null);
        // Requires a plot; the legend is removed by setting it to null rather than hiding it.
        getPlot().setLegend(null);
        if (getPlot().getDataSheet() != null) {
            // A size of 1 shrinks the data-sheet text almost to nothing while keeping the sheet
            // itself.
            getPlot().getDataSheet().setFont(FRFont.getInstance("SimSun", Font.PLAIN, 1f));
        }
        if (getPlot() instanceof MeterPlot) {
            ((MeterPlot) getPlot()).getMeterStyle().setTickLabelsVisible(false);
        }
    }

    public ChartData defaultChartData() {
        // Example: a definition with one extra category level on a plot that supports them gives
        // defaultSecondMoreCate, two levels give defaultThirdMoreCate, zero levels or no
        // definition give plot.defaultChartData, and no plot gives null.
        if (plot != null) {
            if (isUseMoreDate() && plot.isSupportMoreCate()) {
                if (filterDefinition.getMoreCateSize() == 1) {
                    return plot.defaultSecondMoreCate();
                }
                return plot.defaultThirdMoreCate();
            }
            return plot.defaultChartData();
        }
        return null;
    }

    public boolean isUseMoreDate() {
        // True only when a definition is set and reports at least one extra category level.
        return filterDefinition != null && filterDefinition.getMoreCateSize() > 0;
    }

    private void createDataSheetGlyph4ChartGlyph(ChartGlyph chartGlyph, PlotGlyph plotGlyph) {
        // On failure the data-sheet glyph stays unset and the error is logged under a message
        // naming both legend and data sheet.
        try {
            if (plot != null) {
                chartGlyph.setDataSheetGlyph(plot.createDataSheetGlyph(plotGlyph));
            }
        } catch (Exception exp) {
            String message = "Error happens at Chart Legend or DataSheet.\n" + "error message is " + exp.getMessage();
            FRContext.getLogger().error(message, exp);
        }
    }

    public void dealFormula(Calculator c) {
        // Title then plot resolve their formulas with the given calculator; the filter definition
        // is not visited here.
        if (title != null) {
            title.dealFormula(c);
        }
        if (plot != null) {
            plot.dealFormula(c);
        }
    }

    public void buidExecuteSequenceList(List executes, Calculator c) {
        // Title entries are added to the list before plot entries, so the resulting order follows
        // that sequence.
        if (title != null) {
            title.buidExecuteSequenceList(executes, c);
        }
        if (plot != null) {
            plot.buidExecuteSequenceList(executes, c);
        }
    }

    /**
     * modFormulaString
     *
     * @param modColumnRow 描述row和column的关系，如增删行、列
     */
    public void modFormulaString(MOD_COLUMN_ROW modColumnRow) {
        // The same row and column change reaches the title, the plot and the filter definition,
        // each only when it is set.
        if (title != null) {
            title.modFormulaString(modColumnRow);
        }
        if (plot != null) {
            plot.modFormulaString(modColumnRow);
        }
        if (this.getFilterDefinition() != null) {
            this.getFilterDefinition().modDefinitionFormulaString(modColumnRow);
        }
    }

    /**
     * 简约绘图类型切换
     *
     * @param plot 类型为p风格的plot
     */
    public void changePlotInNewType(Plot plot) {
        if (plot == null) {
            return;
        }
        // The chart keeps its current plot and that plot's settings when the given plot matches
        // the current plot type.
        if (!plot.matchPlotType(this.plot)) {
            setPlot(plot);
        }
    }

    /**
     * Plot切换,切换前主要要考虑超级链接
     *
     * @param newPlot 新的绘制风格
     */
    public void switchPlot(Plot newPlot) {
        if (newPlot == null) {
            return;
        }

        // Nothing changes when the new plot matches the current one for the GUI; otherwise
        // condition attributes are cleared and the legend renewed from the old plot before any
        // swap.
        if (!newPlot.match4GUI(getPlot())) {
            newPlot.clearConditionAttrAndRenewLegend(getPlot());

            //同类Plot时，把已经设置好的超级链接拿过来
            Plot cPlot = getPlot();
            // With no current plot or no hyperlink on it, the new plot is installed as is.
            if (cPlot == null || cPlot.getHotHyperLink() == null) {
                setPlot(newPlot);
                return;
            }

            // Hyperlinks carry over only between plots of exactly the same class; a different
            // class drops them.
            if (ComparatorUtils.equals(newPlot.getClass(), cPlot.getClass())) {
                NameJavaScriptGroup nameJavaScriptGroup = cPlot.getHotHyperLink();
                try {
                    newPlot.setHotHyperLink((NameJavaScriptGroup) nameJavaScriptGroup.clone());
                } catch (CloneNotSupportedException e) {
                    String message = "Error in Hyperlink, Please Check it.";
                    FRContext.getLogger().error(message, e);
                }
            }
            setPlot(newPlot);
        }
    }

    /**
     * 读取XML
     *
     * @param reader 读取XMLableReader
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Base GeneralInfo fields are read first, then the chart-specific attributes and child
        // tags.
        super.readXML(reader);
        readChartXML(reader);
    }

    protected void readChartXML(XMLableReader reader) {
        // Missing attributes fall back to "{}" for options, "FineChart" for the wrapper and empty
        // strings for the rest.
        if (reader.getTagName().equals(XML_TAG)) {
            try {
                this.options = new JSONObject(reader.getAttrAsString("options", "{}"));
                this.customChartID = reader.getAttrAsString("customChartID", StringUtils.EMPTY);
                this.wrapperName = reader.getAttrAsString("wrapperName", "FineChart");
                this.requiredJS = readRequiredJS(reader.getAttrAsString("requiredJS",
                        StringUtils.EMPTY));
                this.chartImagePath = reader.getAttrAsString("chartImagePath", StringUtils.EMPTY);
            } catch (JSONException e) {
                FRContext.getLogger().error("Error in Chart readXML");
            }
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Title")) {
                title = new Title();
                reader.readXMLObject(title);
                // After reading, title alignment and rotation are reset to 0 instead of keeping
                // program defaults.
                changeTitleStyle4XML();
            } else if (tagName.equals("Plot")) {
                String plotClass = reader.getAttrAsString("class", null);
                // Class names ending in Line3DPlot are read into a LinePlot and those ending in
                // MeterCustomPlot into a MeterPlot; any other class is created through
                // GeneralXMLTools.
                if (plotClass != null && plotClass.endsWith("Line3DPlot")) {
                    plot = (Plot) reader.readXMLObject(new LinePlot());
                } else if (plotClass != null && plotClass.endsWith("MeterCustomPlot")) {
                    plot = (Plot) reader.readXMLObject(new MeterPlot());
                } else {
                    plot = (Plot) GeneralXMLTools.readXMLable(reader);
                    // A MapPlot needs an available license with the map feature, otherwise
                    // RegistEditionException stops reading.
                    if (plot instanceof MapPlot &&
                            (!VT4FR.isLicAvailable(StableUtils.getBytes()) || !VT4FR.CHART_MAP.support())) {
                        throw new RegistEditionException(VT4FR.CHART_MAP);
                    }
                    // Only plots read through the general branch get the custom-attribute check.
                    check4Custom();
                }
            } else if (tagName.equals("ChartAttr")) {
                // ChartAttr flags default to true for JS drawing and false for global style.
                setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
                setStyleGlobal(reader.getAttrAsBoolean("isStyleGlobal", false));
            } else if (ComparatorUtils.equals(tagName, "ChartDefinition")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            // Each child node replaces the definition, so with several children
                            // the last one read wins.
                            filterDefinition = ChartXMLUtils.deal65XMLDefinition(Chart.this, ChartXMLCompatibleUtils.readDefinition(reader));
                        }
                    }
                });
                // writeXML emits Plot before ChartDefinition, so the plot is already set here when
                // the pie check inspects it.
                comChange4PiePlot(this, reader);
            }
        }
    }

    private void check4Custom() {
        // A custom plot's default condition attribute is replaced by a new CustomAttr when it is
        // of another type; a null collection is left alone.
        if (plot instanceof CustomPlot) {
            ConditionCollection collection = plot.getConditionCollection();
            if (collection != null) {
                if (!(collection.getDefaultAttr() instanceof CustomAttr)) {
                    collection.setDefaultAttr(new CustomAttr());
                }
            }
        }
    }

    /**
     * Only pie plots are changed: definitions from XML older than the pie version are converted
     * first, then a category present setting moves to series present when the latter is unset, and
     * table or report definitions get an empty category name.
     */
    public static void comChange4PiePlot(Chart chart, XMLableReader reader) {
        if (chart == null) {
            return;
        }
        if (chart.getPlot() instanceof PiePlot) {
            if (reader.getXMLVersion().isBefore702_FOR_CHART_PIE()) {
                readPieDefinition(chart);
            }
            TopDefinitionProvider definition = chart.getFilterDefinition();
            if (definition == null) {
                return;
            }
            if (definition.getCategoryPresent() != null && definition.getSeriesPresent() == null) {
                definition.setSeriesPresent(definition.getCategoryPresent());
                definition.setCategoryPresent(null);
            }
            if (definition instanceof NormalTableDataDefinition) {
                ((NormalTableDataDefinition) definition).setCategoryName(StringUtils.EMPTY);
            } else if (definition instanceof NormalReportDataDefinition) {
                ((NormalReportDataDefinition) definition).setCategoryName(StringUtils.EMPTY);
            }
        }
    }

    private static void readPieDefinition(Chart chart) {
        // Converts older pie definitions in place or replaces them; other definition types pass
        // through unchanged.
        TopDefinitionProvider definition = chart.getFilterDefinition();
        if (definition instanceof MoreNameCDDefinition) {
            MoreNameCDDefinition mnDefinition = (MoreNameCDDefinition) definition;
            String categoryColumnName = mnDefinition.getCategoryName();
            if (!StringUtils.isEmpty(categoryColumnName)) {
                ChartSummaryColumn[] summaryColumns = mnDefinition.getChartSummaryColumn();
                // Only the first summary column is used for the new definition; any others are
                // dropped.
                if (summaryColumns != null && summaryColumns.length > 0) {
                    ChartSummaryColumn column = summaryColumns[0];
                    String valueColumnName = column.getName();
                    DataFunction function = column.getFunction();
                    // 系列名没有
                    OneValueCDDefinition one = new OneValueCDDefinition(mnDefinition.getTableData(),
                            "", categoryColumnName, valueColumnName, function);
                    if (mnDefinition.getCategoryPresent() != null && mnDefinition.getSeriesPresent() == null) {
                        one.setSeriesPresent(mnDefinition.getCategoryPresent());
                    }
                    chart.setFilterDefinition(one);
                }
            }
        } else if (definition instanceof OneValueCDDefinition) {
            OneValueCDDefinition one = (OneValueCDDefinition) definition;
            // The series column is filled from the category name only when it is empty and a
            // category name is present.
            if (!StringUtils.isEmpty(one.getCategoryName()) && StringUtils.isEmpty(one.getSeriesColumnName())) {
                one.setSeriesColumnName(one.getCategoryName());
            }
        } else if (definition instanceof NormalReportDataDefinition) {
            NormalReportDataDefinition reportDef = (NormalReportDataDefinition) definition;
            // Applies only to a report definition holding exactly one series.
            if (reportDef.size() == 1) {
                SeriesDefinition sd = (SeriesDefinition) reportDef.get(0);
                if (sd != null) {
                    Object obj = sd.getSeriesName();
                    if (obj != null) {
                        String value = obj.toString();
                        if (value.startsWith("=")) {
                            // A bare formula such as "=" or "=  " is treated as empty, while "=A1"
                            // is kept.
                            if (StringUtils.isEmpty(value.substring(1).trim())) {
                                sd.setSeriesName(reportDef.getCategoryName());
                            }
                        } else {
                            if (StringUtils.isEmpty(obj.toString())) {
                                sd.setSeriesName(reportDef.getCategoryName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 字体对应的处理.Title的对齐方式不按程序的缺省值处理
     */
    private void changeTitleStyle4XML() {
        // A null title or text attribute leaves nothing to change.
        if (title != null && title.getTextAttr() != null) {
            title.getTextAttr().setAlignText(0);
            title.getTextAttr().setRotation(0);
        }
    }

    private String getJSFileString() {
        // Each name gets a trailing comma, e.g. {"a.js", "b.js"} gives "a.js,b.js,"; String.split
        // drops trailing empty strings, so reading back yields the same two names.
        if (requiredJS != null) {
            StringBuffer jsFiles = new StringBuffer();
            for (int i = 0; i < requiredJS.length; i++) {
                jsFiles = jsFiles.append(requiredJS[i] + ',');
            }
            return jsFiles.toString();
        }
        return StringUtils.EMPTY;
    }

    protected String[] readRequiredJS(String attrAsString) {
        // Blank input gives an empty array instead of an array holding one empty name.
        if (StringUtils.isNotBlank(attrAsString)) {
            return attrAsString.split(",");
        }
        return new String[0];
    }

    /**
     * 写XML
     *
     * @param writer 写XMLPrintWriter
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Chart attributes are written before the base fields, followed by ChartAttr, Title, Plot
        // and ChartDefinition, which readChartXML handles as child tags.
        writer.startTAG(XML_TAG).
                attr("class", this.getClass().getName()).
                attr("options", options.toString()).
                attr("customChartID", customChartID).
                attr("wrapperName", wrapperName).
                attr("requiredJS", getJSFileString()).
                attr("chartImagePath", chartImagePath);
        super.writeXML(writer);
        writer.startTAG("ChartAttr").
                attr("isJSDraw", isJSDraw).
                attr("isStyleGlobal", isStyleGlobal).end();
        if (title != null) {
            title.writeXML(writer);
        }
        if (plot != null) {
            GeneralXMLTools.writeXMLable(writer, plot, "Plot");
        }
        if (filterDefinition != null) {
            writer.startTAG("ChartDefinition");
            filterDefinition.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * 克隆对象
     *
     * @return 克隆对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone makes the shallow copy; title, plot and definition are then cloned so that
        // the copy can be edited separately.
        Chart chart = (Chart) super.clone();
        if (title != null) {
            chart.title = (Title) title.clone();
        }
        if (plot != null) {
            chart.plot = (Plot) plot.clone();
        }
        chart.setStyleGlobal(this.isStyleGlobal);
        chart.setJSDraw(this.isJSDraw);
        if (this.getFilterDefinition() != null) {
            chart.setFilterDefinition((TopDefinition) this.getFilterDefinition().clone());
        }
        try {
            // Options are copied by reparsing their string form, while the requiredJS array is
            // assigned directly and so is shared by both charts.
            chart.options = new JSONObject(options.toString());
            chart.customChartID = new String(this.customChartID);
            chart.wrapperName = new String(this.wrapperName);
            chart.requiredJS = requiredJS;
            chart.chartImagePath = this.chartImagePath;
        } catch (JSONException e) {
            // If reparsing fails the error is logged and the remaining string fields keep the
            // values from super.clone.
            FRLogger.getLogger().error("error in CustomChart clone");
        }
        return chart;
    }

    /**
     * 判断是否相等
     *
     * @param obj 要比较的对象
     * @return 相等true
     */
    @Override
    public boolean equals(Object obj) {
        // Every persisted field plus the base GeneralInfo fields must match; options are compared
        // through their string form.
        return obj instanceof Chart &&
                super.equals(obj) &&
                ComparatorUtils.equals(((Chart) obj).getPlot(), plot) &&
                ComparatorUtils.equals(((Chart) obj).getTitle(), title) &&
                ComparatorUtils.equals(((Chart) obj).getFilterDefinition(), getFilterDefinition()) &&
                ((Chart) obj).isJSDraw() == this.isJSDraw &&
                ((Chart) obj).isStyleGlobal() == this.isStyleGlobal &&
                ComparatorUtils.equals(((Chart) obj).options.toString(), this.options.toString()) &&
                ComparatorUtils.equals(((Chart) obj).customChartID, this.customChartID) &&
                ComparatorUtils.equals(((Chart) obj).requiredJS, this.requiredJS) &&
                ComparatorUtils.equals(((Chart) obj).wrapperName, this.wrapperName) &&
                ComparatorUtils.equals(((Chart) obj).chartImagePath, this.chartImagePath);
    }

    public void setStyleGlobal(boolean isStyleGlobal) {
        this.isStyleGlobal = isStyleGlobal;
    }

    public boolean isStyleGlobal() {
        return isStyleGlobal;
    }

    public String getXmlTag() {
        return XML_TAG;
    }

    public String getPlotType() {
        // Returns an empty string when no plot is set.
        return plot == null ? StringUtils.EMPTY : plot.getPlotDetailType();
    }

    public void addConfig(String key, JSONObject conf) throws JSONException {
        // Stores the value under the key in options, replacing any earlier value.
        this.options.put(key, conf);
    }

    public void addConfig(String key, JSONArray conf) throws JSONException {
        this.options.put(key, conf);
    }

    public Object getConfig(String key) throws JSONException {
        // A missing key returns an empty string instead of null or an exception.
        return this.options.has(key) ? this.options.get(key) : StringUtils.EMPTY;
    }

    public void setCustomChartID(String customChartID) {
        this.customChartID = customChartID;
    }

    public void setRequiredJs(String[] requiredJS) {
        this.requiredJS = requiredJS;
    }

    public void setChartImagePath(String chartImagePath) {
        this.chartImagePath = chartImagePath;
    }

    public String getChartImagePath() {
        return this.chartImagePath;
    }

    public String getCustomChartID() {
        return this.customChartID;
    }

    public void setWrapperName(String name) {
        this.wrapperName = name;
    }
}
