/*
 * Keeps an ordered list of named charts (the inherited nameObjectList) and a selected index, and
 * turns them into a ChartPainter for display. createChartPainterJustTableDataAndDealFormual first
 * resolves formulas in every chart and in formula-like chart names. It then builds an empty
 * painter with createChartPainterNoData and adds one glyph per chart, computed from that chart's
 * table or report data definition. dependence gathers the variable names used by each chart's
 * filter definition and title, and the painter receives them as widget dependencies. readXML and
 * writeXML store each chart with its name and class, so reading can rebuild the same chart class.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.BasePlot;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.NameObject;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 存有图表的名与其对应的图表对象的信息
 */
public class ChartCollection extends AbstractChartPainter implements BaseChartCollection {

	private static final long serialVersionUID = 1265398996017104404L;
	/**
	 * These three values are transient, so serialization does not keep them; their only use here
	 * is to be copied onto the painter built by createChartPainterNoData.
	 */
	private transient String ID = "";
    private transient int sheetIndex;
    private transient String ecName;

	public ChartCollection() {
	}

	/**
	 * The single chart is stored under the localized default chart name.
	 */
	public ChartCollection(Chart o) {
		this.addChart(o);
	}

	@Override
	public void addChart(BaseChart bcg) {
		// Only Chart instances are stored; any other BaseChart is silently ignored. Every chart
		// added this way gets the same localized default name.
		if (bcg instanceof Chart) {
			this.addNamedChart(Inter.getLocText("Chart-Default_Name"), (Chart) bcg);
		}
	}

	/**
	 * 获取 ChartCollection 的图表类型
	 *
	 * @return 图表类型
	 */
	@Override
	public String getPlotType() {
		// Gives an empty string rather than null when there is no chart to ask.
		return getSelectedChart() == null ? "" : getSelectedChart().getPlotType();
	}

	/**
	 * 添加 ChartCollection 的名字和图表。
	 *
	 * @param name  图表名字
	 * @param chart 图表
	 */
	public void addNamedChart(String name, Chart chart) {
		// Appends at the end; the name is not checked, so two entries may share a name.
		nameObjectList.add(new NameObject(name, chart));
	}

	/**
	 * 添加ChartCollection的名字和图表。
	 *
	 * @param name  图表名字
	 * @param chart 图表
	 * @param index 图表位置
	 */
	public void addNamedChartAtIndex(String name, Chart chart, int index) {
		// Inserts before the entry now at index, shifting it and later entries up by one.
		nameObjectList.add(index, new NameObject(name, chart));
	}

	/**
	 * 获取图表的数量
	 *
	 * @return 图表数量
	 */
	@Override
	public int getChartCount() {
		return nameObjectList.size();
	}

	public void setECName(String name){
		this.ecName = name;
	}

	/**
	 * 获取图表的名字
	 *
	 * @return 图表的名字
	 */
	@Override
	public String getChartName(int i) {
		return ((NameObject) nameObjectList.get(i)).getName();
	}

	/**
	 * 更改图表的名字
	 *
	 * @param i    图表的序号
	 * @param name 图表的名字
	 */
	public void setChartName(int i, String name) {
		((NameObject) nameObjectList.get(i)).setName(name);
	}

	/**
	 * 返回图表
	 *
	 * @param i 图表的序号
	 * @return 图表
	 */
	public Chart getChart(int i) {
		// Casts the stored object to Chart, while getChartWithIndex below only needs a BaseChart.
		return (Chart) ((NameObject) nameObjectList.get(i)).getObject();
	}

	@Override
	public BaseChart getChartWithIndex(int i) {
		return (BaseChart) ((NameObject) nameObjectList.get(i)).getObject();
	}

	public void setID(String id) {
		// Hyphens become underscores, e.g. "a-b-c" is stored as "a_b_c"; a null id throws here.
		this.ID = id.replaceAll("-", "_");
	}

    public String getID() {
		return ID;
	}

	public void setSheetIndex(int index) {
		this.sheetIndex = index;
	}

    @Override
    public String[] dependence(CalculatorProvider cal) {
        // Names are collected chart by chart, filter definition first and then title. Duplicates
        // are kept and null charts are skipped.
        List list = new ArrayList();
        for (int i = 0, size = getChartCount(); i < size; i++) {
            Chart chart = getChart(i);
	        if(chart == null){
		        continue;
	        }
            TopDefinitionProvider dataDefinition = chart.getFilterDefinition();
            if (dataDefinition != null) {
                String[] varNames = dataDefinition.dependence(cal);
                list.addAll(Arrays.asList(varNames));
            }

            Title title = chart.getTitle();
            if (title != null) {
                String[] varNames = title.dependence(cal);
                list.addAll(Arrays.asList(varNames));
            }
        }
        // Gives an empty array when no chart has a filter definition or title.
        return (String[]) list.toArray(new String[list.size()]);
    }

	/**
	 * 返回选中的图表。
	 *
	 * @return 图表。
	 */
	@Override
	public Chart getSelectedChart() {
	    // getSelectedIndex already clamps the selection to the charts there are, so a selection
	    // past the end gives the last chart. The result is null only when there are no charts.
	    int index = Math.max(0, getSelectedIndex());

		if(index < 0 || getChartCount() <= 0){
			return null;
		}

		// An in-range index gives that chart, but an index at or past the count falls back to the
		// first chart, e.g. selected index 5 with 3 charts returns chart 0.
		if(index < getChartCount()){
			return getChart(index);
		} else {
			return getChart(0);
		}
	}

	/**
	 * 把图表重新换一个类型。
	 */
	@Override
	public void switchPlot(BasePlot plot) {
		// Only a Plot is applied, and only to the selected chart; other BasePlot types are
		// ignored.
		if (plot instanceof Plot)
			this.getSelectedChart().switchPlot((Plot) plot);
	}

	@Override
	public BaseChartPainter createChartPainterNoData(Calculator calculator, int svgWidth, int svgHeight) {
		// The painter starts with no glyphs and receives the selection, size, ID, sheet index, EC
		// name and the dependence names computed with this calculator.
		ChartPainter chartPainter = new ChartPainter();
		chartPainter.setSelectedIndex(this.getSelectedIndex());
		chartPainter.setWidth(svgWidth);
		chartPainter.setHeight(svgHeight);
		chartPainter.setID(this.getID());
		chartPainter.setWidgetDependenced(this.dependence(calculator));
		chartPainter.setSheetIndex(this.sheetIndex);
		chartPainter.setECName(this.ecName);
		return chartPainter;
	}

	@Override
	public void dealFormula(Calculator calculator) {
		// For each chart, its own formulas are resolved before its name.
		for(int i = 0; i < getChartCount(); i++){
			getChart(i).dealFormula(calculator);
			doFormulaChartName(i, calculator);
		}

	}

	/**
	 * table现在有变量的情况 执行公式换成值
	 */
	private void doFormulaChartName(int i, Calculator calculator) {
		String obj = ((NameObject)nameObjectList.get(i)).getName();
	    // Only names that maybeFormula flags are evaluated. The name is replaced by the string
	    // form of the result, so the formula text is gone after the first call.
	    if (StableUtils.maybeFormula(obj)) {
	        Formula formula = new Formula(obj);
	        Utils.dealFormulaValue(formula, calculator);
	        String s = formula.getResult().toString();
	        ((NameObject)(nameObjectList.get(i))).setName(s);
	    }
	}

	@Override
	public List buidExecuteSequenceList(Calculator calculator) {
		// Every chart appends its entries to one shared list, in chart order.
		ArrayList list = new ArrayList();

		for(int i = 0; i < getChartCount(); i++){
			getChart(i).buidExecuteSequenceList(list, calculator);
		}

		return list;
	}

	/**
	 * 将获取数据源和dealFormual分离开来
	 * */
	@Override
	public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator cal,
			int svgWidth, int svgHeight) {
		// Formulas are resolved before the data is calculated, so the data definitions and glyphs
		// see resolved values.
		this.dealFormula(cal);
		return this.createChartPainterJustTableData(cal, svgWidth, svgHeight);
	}

	@Override
	public List getCalculatorBlockAttr(Calculator calculator){
		// Returns whatever the calculator holds under the BlockIntervalLiteral key, cast to List.
		return (List)calculator.getAttribute(BlockIntervalLiteral.class);
	}

	/*
	 * 仅仅将数据源计算好，然后返回页面的ChartPainter
	 */
	private BaseChartPainter createChartPainterJustTableData(Calculator calculator,
			 int svgWidth, int svgHeight) {
		// An empty collection yields null instead of a painter.
		if (this == null || this.getChartCount() == 0) {
			return null;
		}
		/*
         * 暂时移除单元格位置变量,计算完成后恢复
         */
        ColumnRow cr = (ColumnRow) calculator.getAttribute(ColumnRow.class);
        // The cell position stays removed during the whole computation, including the dependence
        // call inside createChartPainterNoData. It is put back afterwards only if it was there
        // before.
        calculator.removeAttribute(ColumnRow.class);
		ChartPainter o = (ChartPainter) createChartPainterNoData(calculator,svgWidth,svgHeight);

		for (int i = 0, count = getChartCount(); i < count; i++) {
			final Chart chart = this.getChart(i);
			TopDefinitionProvider tableData = chart.getFilterDefinition();

			ChartData chartData = null;
			// Table-data and report-data definitions are calculated differently. Any other
			// definition type, or none, leaves chartData null.
			if (tableData instanceof TableDataDefinition) {
				chartData = ((TableDataDefinition) tableData).calcu4ChartData(calculator);
			} else if (tableData instanceof ReportDataDefinition) {
				chartData = ((ReportDataDefinition) tableData).calculateChartDataWithFormCalculator(calculator);
			}

			// 如果数据定义为null则使用空数据
			if (chartData == null) {
				chartData = chart.createNullChartData();
			}
			BaseChartGlyph glyph = chart.createGlyph(chartData);
			glyph.setUseChangeChart(this.getChartCount() > 1);// 图表数>1才显示切换
			// isNeedRefreshButton rescans all charts for each glyph, giving the same value every
			// time.
			glyph.setUseDragRefresh(isNeedRefreshButton());
			// Glyphs are added in chart order under the chart names, so the painter's glyph index
			// matches the collection's selected index copied onto it.
			o.addNamedGlyph(this.getChartName(i), glyph);
		}
		//恢复单元格位置变量
		if(cr!=null){
			calculator.setAttribute(ColumnRow.class,cr);
		}
		return o;

	}

    /**
     * Returns true when there is more than one chart or when some plot allows series dragging. The
     * scan stops at the first drag-enabled plot; charts without a plot are passed over.
     */
    public boolean isNeedRefreshButton() {
        // For example, a single chart whose plot has series dragging enabled gives true, while a
        // single chart without a plot gives false.
        int size = getChartCount();
        boolean isNeed = false;
        for (int i = 0; i < size && !isNeed; i++) {
            if (getChart(i).getPlot()==null)
                continue;
            isNeed = !getChart(i).getPlot().isSeriesDragEnable() && isNeed;
            isNeed = isNeed || getChart(i).getPlot().isSeriesDragEnable();
        }
        // 有图表切换或者多系列拖动的时候，需要刷新按钮
        return isNeed || size > 1;

    }

	@Override
	public void modFormulaString(MOD_COLUMN_ROW mcrValue) {
		// Nothing to update when the collection has no charts.
		if(nameObjectList == null || getChartCount() <= 0){
			return;
		}
		
		for (int i = 0; i < getChartCount(); i++) {
			Chart chart = getChart(i);
			if(chart == null){
				continue;
			}
			// The same change value is passed to each non-null chart, which updates its own
			// formulas.
			chart.modFormulaString(mcrValue);
		}
	}

    @Override
    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        // Paints nothing when there is no chart.
        if (this.getSelectedChart() == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Chart c = this.getSelectedChart();
        // The glyph is built from the chart's default data, so no data definition is calculated
        // here. It is rendered as an image at the given size and resolution and placed according
        // to the style's image layout and alignment.
        BaseChartGlyph saveSvg = c.createGlyph(c.defaultChartData());
        GraphHelper.paintImage(g2d, width, height, saveSvg.toImage(width, height, resolution), style.getImageLayout(),
                BaseUtils.getAlignment4Horizontal(style), style.getVerticalAlignment(), -1, -1);
        saveSvg = null;
        return;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // On the element's attribute pass, existing charts are cleared, so the charts read replace
        // rather than extend the list.
        if (reader.isAttr()) {
            removeAllNameObject();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Chart".equals(tagName)) {
                // The chartClass attribute chooses the Chart subclass to create, defaulting to
                // Chart. If instantiation fails, the error is logged and a plain Chart is used.
                String className = reader.getAttrAsString("chartClass", Chart.class.getName());
                Chart tempChart;
                try {
                    tempChart = (Chart) Class.forName(className).newInstance();
                } catch (Exception e) {
                    tempChart = new Chart();
                    FRLogger.getLogger().error(e.getMessage());
                }

                String chartName = reader.getAttrAsString("name", "");
                // The chart is added before its contents are read, so it takes its place in the
                // list in document order.
                addNamedChart(chartName, tempChart);

                reader.readXMLObject(tempChart);
            } else if (tagName.endsWith("Definition")) {
                Chart legacyFirstChart = getChart(0);
                TopDefinition td = ChartXMLCompatibleUtils.readDefinition(reader);
                TopDefinition dataDefinition = ChartXMLUtils.deal65XMLDefinition(legacyFirstChart, td);
                int i, count = 0;
                for (i = 0, count = getChartCount(); i < count; i++) {
                    Chart chart = getChart(i);
                    if(chart == null){
                    	continue;
                    }
                    if (dataDefinition != null) {
                        try {
                            // Each chart gets its own clone; only when cloning is not supported do
                            // charts share one instance.
                            chart.setFilterDefinition((TopDefinition) dataDefinition.clone());
                        } catch (CloneNotSupportedException e) {
                            chart.setFilterDefinition(dataDefinition);
                        }
                    } else {
                        // With no definition, each chart's filter definition is cleared.
                        chart.setFilterDefinition(null);
                    }
                    // 兼容旧版饼形图
                    Chart.comChange4PiePlot(chart, reader);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Each chart is written under its own tag, named by getXmlTag, with name and class
        // attributes. readXML builds charts only from tags named Chart.
        for (int i = 0, count = getChartCount(); i < count; i++) {
            Chart chart = this.getChart(i);
            writer.startTAG(chart.getXmlTag()).attr("name", getChartName(i)).attr("chartClass",
                    chart.getClass().getName());

            chart.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return (ChartCollection) super.clone();
    }

	public boolean equals(Object obj) {
    	// The type check comes first; equality of contents is decided by the parent class.
    	if(!(obj instanceof ChartCollection)) {
    		return false;
    	}
		return super.equals(obj);
	}
}
