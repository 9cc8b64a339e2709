/*
 * Models a chart's category axis, which can also act as a date axis. createAxisGlyph picks a date
 * glyph or a plain category glyph, fills in its labels and granularity through initAxisGlyph, and
 * sets its range from getDateRange. When the data has second- and third-level categories, it then
 * adds those labels too. The granularity fields, the date flag and the time-switch list are read
 * by readXML, written by writeXML, compared in equals and copied in clone.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TimeSwitchAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;

/**
 * 分类轴
 */
public class CategoryAxis extends Axis{

	private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "CategoryAxis";//分类轴标签.	
	
	//分类轴时间粒度
	private int mainType = 1;
	/**
	 * Like mainType, the granularity code defaults to 1 and is copied unchanged into the glyph.
	 */
	private int secondType = 1;
	
	//分类轴分离到时间轴的标记
	private boolean isDate;
	/**
	 * Filled from singleTimeSwitch tags in the XML. It is handed to the glyph by reference, and
	 * only for a date axis.
	 */
	private ArrayList<TimeSwitchAttr> timeSwitchMap = new ArrayList<TimeSwitchAttr>();
	
	public CategoryAxis(){
		// With no arguments the axis takes position 3 and is not a date axis.
		this(3);
	} 
	public CategoryAxis(int position){
		this(position, false);
	}
	public CategoryAxis(int position, boolean isDate) {
		this.position = position;
		this.isDate = isDate;
        
		setMainGridStyle(0);
		// Main grid style 0 with a light gray color.
		setMainGridColor(new Color(192,192,192));
	}


	public AxisGlyph createAxisGlyph(ChartData data) {
		CategoryAxisGlyph axisGlyph = null;
		if (isDate) {
			axisGlyph = new DateAxisGlyph();
		} else {
			axisGlyph = new CategoryAxisGlyph();
		}
		
		this.initAxisGlyph(axisGlyph, data);
		// The range is set after the labels are added; for a plain axis it spans 0 to the label
		// count.
		double[] minMax = getDateRange(data);
		axisGlyph.initMinMaxValue(minMax[0], minMax[1]);
		
		if(data instanceof NormalChartData){
			NormalChartData nData = (NormalChartData)data;
			Object[] left = nData.getSecondCates();
			Object[] right = nData.getThirdCates();

			int tamp = left == null ? 0 : left.length;
			int tamp2 = right == null ? 0 : right.length;

			// Any second- or third-level labels turn zoom off.
			if(tamp > 0 || tamp2 > 0){
				axisGlyph.setZoom(false);
			}
			// When there are third-level labels, the second-level labels repeat once for each of
			// them. For example, 3 second labels and 2 third labels give 6 entries: left[0],
			// left[1], left[2], left[0], left[1], left[2].
			if(tamp2 > 0){
				tamp = tamp2 * tamp;
			}
			
			for(int i=0; i<tamp; i++) {
				axisGlyph.addSecondLabel(left[i % left.length]);
			}
			
			for(int j=0; j<tamp2; j++){
				axisGlyph.addThirdLabel(right[j]);
			}
		}
		
		return axisGlyph;
	}
	
	public void initAxisGlyph(CategoryAxisGlyph axisGlyph,ChartData data){
		super.initAxisGlyph(axisGlyph);
		int categoryCount = data.getCategoryLabelCount();
		String tamp = "";
		for(int i=0; i<categoryCount; i++){
			// A null label becomes an empty string, so label indexes stay aligned with the
			// category indexes.
			tamp = data.getCategoryPresentLabel(i) == null ? "" : data.getCategoryPresentLabel(i);
			axisGlyph.addCategoryLabel(tamp);
		}
		axisGlyph.setMainType(this.getMainType());
		axisGlyph.setSecondType(this.getSecondType());
		if (isDate()) {
			axisGlyph.setTimeSwitchMap(timeSwitchMap);
		}
	}
	
	
	/**
	 * 检查类别标签,是否全是能够转成日期的
	 * @return 能转换日期 返回true
	 */
	private boolean checkIsCouldChangeDate(ChartData data) {
		int categoryCount = data.getCategoryLabelCount();
		for (int i = 0; i < categoryCount; i++) {
			// Null labels are ignored, so data with no labels, or only null labels, counts as
			// convertible.
			if (data.getCategoryPresentLabel(i) != null && DateUtils.object2Date(data.getCategoryPresentLabel(i), true) == null) {
				return false;
			}
		}
		return true;
	}
	private double[] getDateRange(ChartData data) {
		// A plain axis, or any non-null label that is not a date, gives [0, count]; for example, 5
		// labels give [0, 5].
		if (!isDate || !this.checkIsCouldChangeDate(data)) {
			double[] minMax = new double[]{0, data.getCategoryLabelCount()};
			return minMax;
		}
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int categoryCount = data.getCategoryLabelCount();
		for (int i = 0; i < categoryCount; i++) {
			if (data.getCategoryPresentLabel(i) != null) {
				Date date = DateUtils.object2Date(data.getCategoryPresentLabel(i), true);
				if (date != null) {
					// Each date is turned into a number by date2Int with the value 6, and the
					// smallest and largest become the range. If every label is null, min stays
					// Double.MAX_VALUE and max stays -Double.MAX_VALUE.
					double value = ChartBaseUtils.date2Int(date, 6);
					if (value < min) {
						min = value;
					}
					if (value > max) {
						max = value;
					}
				}
			}
		}
		
		double[] minMax = new double[]{min, max};
		return minMax;
	}

	public void setMainType(int mainType) {
		this.mainType = mainType;
	}

	public int getMainType() {
		return this.mainType;
	}

	public void setSecondType(int secondType) {
		this.secondType = secondType;
	}

	public int getSecondType() {
		return this.secondType;
	}

	public boolean isDate() {
		return this.isDate;
	}

	public void setDate(boolean isDate) {
		this.isDate = isDate;
	}

	//读取XML
	public void readXML(XMLableReader reader){
		// The superclass reads first. Each of the three date tags turns on date mode, and only
		// DateAxisAttr also reads the custom minimum and maximum values.
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if (tagName.equals("DateAxis201106")) {
				mainType = reader.getAttrAsInt("mainType", 1);
				secondType = reader.getAttrAsInt("secondType", 1);
				setDate(true);
			}
			
			if (tagName.equals("newDateAxisAttr")) {
				setCustomMainUnit(reader.getAttrAsBoolean("isCustomMainDate", false));
				mainType = reader.getAttrAsInt("mainType", 1);
				setCustomSecUnit(reader.getAttrAsBoolean("isCustomSecondDate", false));
				secondType = reader.getAttrAsInt("secondType", 1);
				String mainDate = reader.getAttrAsString("mainDate", "0");
				if (mainDate != null) {
					setMainUnit(new Formula(mainDate));
				}
				String secondDate = reader.getAttrAsString("secondDate", "0");
				if (secondDate != null) {
					setSecUnit(new Formula(secondDate));
				}
				
				setDate(true);
			}
			if (tagName.equals("DateAxisAttr")) {
				
				setCustomMainUnit(reader.getAttrAsBoolean("isCustomMainDate", false));
				mainType = reader.getAttrAsInt("mainType", 1);
				setCustomSecUnit(reader.getAttrAsBoolean("isCustomSecondDate", false));
				secondType = reader.getAttrAsInt("secondType", 1);
				String mainDate = reader.getAttrAsString("mainDate", "0");
				if (mainDate != null) {
					setMainUnit(new Formula(mainDate));
				}
				String secondDate = reader.getAttrAsString("secondDate", "0");
				if (secondDate != null) {
					setSecUnit(new Formula(secondDate));
				}
				//刻度标签
				setCustomMinValue(reader.getAttrAsBoolean("isCustomMinValue", false));
				setMinValue(new Formula(reader.getAttrAsString("minValue", "0")));
				setCustomMaxValue(reader.getAttrAsBoolean("isCustomMaxValue", false));
				setMaxValue(new Formula(reader.getAttrAsString("maxValue", "0")));
				setDate(true);
			}
			
			if (tagName.equals("singleTimeSwitch")){
				TimeSwitchAttr timeSwitchAttr = new TimeSwitchAttr();
				timeSwitchAttr.readXML(reader);
				// Entries are appended, so reading into an axis that already has switches adds to
				// them.
				timeSwitchMap.add(timeSwitchAttr);
			}
		}
	}
	
	//写出XML
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		// Only the granularity is written under the DateAxis201106 tag, which readXML reads back
		// as a date axis.
		if (isDate) {
			writer.startTAG("DateAxis201106").attr("mainType", mainType).attr("secondType", secondType).end();
		}
		if (!timeSwitchMap.isEmpty()) {
			writer.startTAG("timeSwitchMap");
			for (TimeSwitchAttr tAttr : timeSwitchMap) {
				tAttr.writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}
	
	public boolean equals(Object o) {
		// Two axes are equal only if they match in date flag, both granularities, the time-switch
		// list and the superclass fields.
		return o instanceof CategoryAxis && ((CategoryAxis)o).isDate() == this.isDate() &&
			((CategoryAxis) o).mainType == this.mainType &&
			((CategoryAxis) o).secondType == this.secondType &&
			ComparatorUtils.equals(((CategoryAxis) o).timeSwitchMap, this.timeSwitchMap) && super.equals(o);
	}
	
	public Object clone() throws CloneNotSupportedException{
		CategoryAxis axis = (CategoryAxis)super.clone();
		axis.setDate(isDate);
		axis.mainType = mainType;
		axis.secondType = secondType;
		// super.clone leaves the copy sharing this list, so the copy gets a new list and then a
		// clone of each switch. getTimeSwitchMap here still returns this axis's own list.
		axis.resetTimeSwitchMap();
		for (TimeSwitchAttr tAttr : getTimeSwitchMap()) {
			axis.getTimeSwitchMap().add((TimeSwitchAttr)tAttr.clone());
		}
		return axis;
	}
	
	/**
	 * 是否支持坐标轴标签换行
	 *
	 * @return 是返回true, 否则false
	 */
	public boolean isSupportAxisLabelWrap(){
		// Follows the wrap setting stored in axisData.
		return this.axisData.isLabelWrapShow;
	}
	
	public ArrayList<TimeSwitchAttr> getTimeSwitchMap() {
		// Returns the live list, not a copy.
		return timeSwitchMap;
	}
	private void resetTimeSwitchMap() {
		this.timeSwitchMap = new ArrayList<TimeSwitchAttr>();
	}
}
