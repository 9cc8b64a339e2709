/*
 * Turns a stock chart definition into chart data, and saves and loads it as XML. The definition
 * holds five untyped series definitions (volume, open, high, low, close) and a label object.
 * createChartData and executeData evaluate the category and each series with the calculator,
 * collect the results in lists, and hand arrays to a StockData instance obtained from
 * StableFactory. readXML, writeXML, equals and clone each call the superclass first or last, so
 * state from ReportDataDefinition travels with the stock fields.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class StockReportDefinition extends ReportDataDefinition {

	private static final long serialVersionUID = 2088049607066557648L;
	public static final String XML_TAG = "StockReportDefinition";

	/**
	 * Captions handed to StockData.initLabels. The field can stay unset until setStockLabel,
	 * readXML4Labels or getStockLabel assigns it.
	 */
	private StockLabel stockLabel;

	/**
	 * The five series values are untyped. Each is evaluated through calculateChartDataDefinition,
	 * written by GeneralXMLTools, and deep-copied by clone only when it implements FCloneable.
	 */
	private Object stockVolumn;
	private Object stockOpen;
	private Object stockHigh;
	private Object stockLow;
	private Object stockClose;
	
	public StockReportDefinition() {
		super();
	}

	/**
	 * Creates and stores a default label on first access, so writeXML, equals and clone always get
	 * one. It assigns the field even when called from equals.
	 */
	public StockLabel getStockLabel() {
		if(this.stockLabel == null){
			this.stockLabel = new StockLabel();
		}
		return this.stockLabel;
	}

	public void setStockLabel(StockLabel stockLabel) {
		this.stockLabel = stockLabel;
	}

	public void setStockVolumn(Object stockVolumn) {
		this.stockVolumn = stockVolumn;
	}

	public Object getStockVolumn() {
		return this.stockVolumn;
	}

	public void setStockOpen(Object stockOpen) {
		this.stockOpen = stockOpen;
	}

	public Object getStockOpen() {
		return this.stockOpen;
	}

	public void setStockHigh(Object stockHigh) {
		this.stockHigh = stockHigh;
	}

	public Object getStockHigh() {
		return this.stockHigh;
	}

	public void setStockLow(Object stockLow) {
		this.stockLow = stockLow;
	}

	public Object getStockLow() {
		return this.stockLow;
	}

	public void setStockClose(Object stockClose) {
		this.stockClose = stockClose;
	}

	public Object getStockClose() {
		return this.stockClose;
	}

	/**
	 * 创建chartdata数据
	 * @param calculator 计算值的计算器
	 * @return ChartData 表格报表定义的图表数据
	 */
	public ChartData createChartData(Calculator calculator) {

		// One list per series. dealFArrayInList fills each list from the evaluated definition
		// before it is turned into an array.
		ArrayList categoryList = new ArrayList(),
				  volumnList = new ArrayList(), 
				  openList = new ArrayList(), 
				  highList = new ArrayList(), 
				  lowList = new ArrayList(), 
				  closeList = new ArrayList();

		this.dealFArrayInList(categoryList, calculateChartDataDefinition(this.getCategoryName(), calculator), calculator); // 分类名称
		this.dealFArrayInList(volumnList, calculateChartDataDefinition(this.getStockVolumn(), calculator), calculator); // 交易量
		this.dealFArrayInList(openList, calculateChartDataDefinition(this.getStockOpen(), calculator), calculator); // 开盘值
		this.dealFArrayInList(highList, calculateChartDataDefinition(this.getStockHigh(), calculator), calculator); // 最高值
		this.dealFArrayInList(lowList, calculateChartDataDefinition(this.getStockLow(), calculator), calculator); // 最低值
		this.dealFArrayInList(closeList, calculateChartDataDefinition(this.getStockClose(), calculator), calculator); // 收盘值

		StockData stockData = (StockData) StableFactory.getMarkedInstanceObjectFromClass("StockData", StockData.class);

		// The arguments run category, open, high, low, close, volume. Volume is evaluated second
		// but passed last, so reordering these arguments would swap series.
		stockData.initsData(categoryList.toArray(), openList.toArray(), highList.toArray(), lowList.toArray(), closeList
				.toArray(), volumnList.toArray());
		stockData.initLabels(stockLabel);	
		return stockData;
	}

	/**
	 * 读取Xml 保存图表数据定义
	 * @param reader xml读取对象
	 */
	public void readXML(XMLableReader reader) {
		// Superclass children are read first. This method then acts only when the reader sits on a
		// child node, and dispatches on that node's tag name.
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			// Label attributes are checked before the series tags. Each series value is taken only
			// from a nested "O" child, and any other child of that tag is ignored.
			if (this.readXML4Labels(tagName, reader)){
				return;
			} else if ("stockVolumn".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							StockReportDefinition.this.setStockVolumn(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockOpen".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							StockReportDefinition.this.setStockOpen(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockHigh".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							StockReportDefinition.this.setStockHigh(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockLow".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							StockReportDefinition.this.setStockLow(GeneralXMLTools.readObject(reader));
						}
					}
				});
			} else if ("stockClose".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("O".equals(reader.getTagName())) {
							StockReportDefinition.this.setStockClose(GeneralXMLTools.readObject(reader));
						}
					}
				});
			}
		}
	}

	/**
	 * 比较两个对象是否相等
	 */
	public boolean equals(Object obj) {
		// Compares the five definitions, the label and the superclass state. Because getStockLabel
		// is called on both sides, an unset label is compared as a freshly created default one.
		return obj instanceof StockReportDefinition
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockVolumn(), getStockVolumn())
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockOpen(), getStockOpen())
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockHigh(), getStockHigh())
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockLow(), getStockLow())
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockClose(), getStockClose())
				&& ComparatorUtils.equals(((StockReportDefinition) obj).getStockLabel(), getStockLabel())
				&& super.equals(obj);
	}
	
	/**
	 * Builds a new label from the stockLabels attributes, and any missing attribute falls back to
	 * its StockLabel default. For example, a tag carrying only openLabel keeps the default volume,
	 * high, low and close captions. It returns true when the tag was consumed, so readXML stops
	 * dispatching.
	 */
	private boolean readXML4Labels(String tagName, XMLableReader reader){
		if ("stockLabels".equals(tagName)){
			stockLabel = new StockLabel(reader.getAttrAsString("volumeLabel", StockLabel.VOLUMEN), 
					reader.getAttrAsString("openLabel", StockLabel.OPEN),
					reader.getAttrAsString("highLabel", StockLabel.HIGHT),
					reader.getAttrAsString("lowLabel", StockLabel.LOW), 
					reader.getAttrAsString("closeLabel", StockLabel.CLOSE));
			return true;
		}
		return false;
	}

	/**
	 * 输出为Xml对象
	 * @param writer Xml输出对象
	 */
	public void writeXML(XMLPrintWriter writer) {
		// All output, superclass content included, is nested in one StockReportDefinition element.
		// The child tag names match the ones readXML dispatches on, so a written definition reads
		// back into the same fields.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);

		// getStockLabel guarantees a label, so a stockLabels element is always written, with
		// default captions if none were set.
		writer.startTAG("stockLabels").attr("volumeLabel", getStockLabel().getVolumeLabel())
				.attr("openLabel", getStockLabel().getOpenLabel()).attr("highLabel", getStockLabel().getHighLabel()).attr(
						"lowLabel", getStockLabel().getLowLabel()).attr("closeLabel", getStockLabel().getCloseLabel()).end();

		writer.startTAG("stockVolumn");
		GeneralXMLTools.writeObject(writer, this.getStockVolumn());
		writer.end();

		writer.startTAG("stockOpen");
		GeneralXMLTools.writeObject(writer, this.getStockOpen());
		writer.end();

		writer.startTAG("stockHigh");
		GeneralXMLTools.writeObject(writer, this.getStockHigh());
		writer.end();

		writer.startTAG("stockLow");
		GeneralXMLTools.writeObject(writer, this.getStockLow());
		writer.end();

		writer.startTAG("stockClose");
		GeneralXMLTools.writeObject(writer, this.getStockClose());
		writer.end();

		writer.end();
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone yields a shallow copy. Series values implementing FCloneable are then
		// cloned, while any other value stays shared between the original and the copy.
		StockReportDefinition rdd = (StockReportDefinition) super.clone();

		if (this.getStockVolumn() instanceof FCloneable) {
			rdd.setStockVolumn(((FCloneable)this.getStockVolumn()).clone());
		}
		if (this.getStockOpen() instanceof FCloneable) {
			rdd.setStockOpen(((FCloneable)this.getStockOpen()).clone());
		}
		if (this.getStockHigh() instanceof FCloneable) {
			rdd.setStockHigh(((FCloneable)this.getStockHigh()).clone());
		}
		if (this.getStockLow() instanceof FCloneable) {
			rdd.setStockLow(((FCloneable)this.getStockLow()).clone());
		}
		if (this.getStockClose() instanceof FCloneable) {
			rdd.setStockClose(((FCloneable)this.getStockClose()).clone());
		}
		// The label is always cloned, and since it comes from getStockLabel, both the original and
		// the copy end up holding one.
		rdd.setStockLabel((StockLabel)this.getStockLabel().clone());
		return rdd;
	}
	
	/**
	 * Evaluates the series exactly as createChartData does, but first stores a default label when
	 * none is set, so initLabels always receives a label.
	 */
	public ChartData executeData(SuperExecutor superExecutor, BoxCEProvider boxProvider, Calculator calculator,
			Object ob) {
		ArrayList categoryList = new ArrayList(),
				  volumnList = new ArrayList(), 
				  openList = new ArrayList(), 
				  highList = new ArrayList(), 
				  lowList = new ArrayList(), 
				  closeList = new ArrayList();

		this.dealFArrayInList(categoryList, calculateChartDataDefinition(this.getCategoryName(), calculator), calculator); // 分类名称
		this.dealFArrayInList(volumnList, calculateChartDataDefinition(this.getStockVolumn(), calculator), calculator); // 交易量
		this.dealFArrayInList(openList, calculateChartDataDefinition(this.getStockOpen(), calculator), calculator); // 开盘值
		this.dealFArrayInList(highList, calculateChartDataDefinition(this.getStockHigh(), calculator), calculator); // 最高值
		this.dealFArrayInList(lowList, calculateChartDataDefinition(this.getStockLow(), calculator), calculator); // 最低值
		this.dealFArrayInList(closeList, calculateChartDataDefinition(this.getStockClose(), calculator), calculator); // 收盘值

		StockData stockData = (StockData) StableFactory.getMarkedInstanceObjectFromClass("StockData", StockData.class);

		stockData.initsData(categoryList.toArray(), openList.toArray(), highList.toArray(), lowList.toArray(), closeList
				.toArray(), volumnList.toArray());

		if (this.stockLabel == null) {
			this.stockLabel = new StockLabel();
		}
		stockData.initLabels(this.stockLabel);
		return stockData;
	}
	
}
