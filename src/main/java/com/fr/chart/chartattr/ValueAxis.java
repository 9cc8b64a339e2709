/*
 * Holds the settings of a numeric value axis: a zero-alignment flag plus a list of alert lines
 * whose values come from formulas. Formula upkeep in dealFormula and modFormulaString runs the
 * inherited work first and then visits each alert line. createAxisGlyph and createRangeAxisGlyph
 * both pass through initAxisGlyph, which gives each new glyph cloned alert lines, and clone
 * likewise replaces the inherited alert array with copies. In XML the flag lives in a
 * ValueAxisAttr201108 child and each alert line is its own child element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.Utils;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ChartAlertValueGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.chart.chartglyph.ValueAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 数值型轴（y轴）的属性书写
 */
public class ValueAxis extends NumberAxis {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 6083137730386866219L;
    public static final String XML_TAG = "ValueAxis";
   
    /**
     * 0刻度总是水平排列，或者在最底部，或者在最顶部，或者和X轴重叠，或者在Y轴任何位置，
     * 或者在距离上一个坐标轴一定间隔的位置，坐标轴间距都一样
     */
    
    private boolean alignZeroValue=false;

    /** The alert lines of this axis. */
    private ChartAlertValueGlyph[] alertValues = new ChartAlertValueGlyph[0];
    
    public ValueAxis(){
    	// Delegates so that both constructors share the grid defaults; the default position is 2.
    	this(2);                                         
    }
    
    public ValueAxis(int position){
    	this.position = position;
    	this.setMainGridStyle(1);
        this.setMainGridColor(new Color(192, 192, 192));
    }
    
    /**
     * 0刻度总是水平排列，或者在最底部，或者在最顶部，或者和X轴重叠，或者在Y轴任何位置，
     * 或者在距离上一个坐标轴一定间隔的位置，坐标轴间距都一样
     * @param alignZeroValue 是否对齐标尺
     */
    public void setAlignZeroValue(boolean alignZeroValue) {
    	this.alignZeroValue=alignZeroValue;
    }
    
    /**
     * 判断0刻度是否总是水平排列，或者在最底部，或者在最顶部，或者和X轴重叠，或者在Y轴任何位置，
     * 或者在距离上一个坐标轴一定间隔的位置，坐标轴间距都一样
     * @return 若0刻度总是水平排列，或者在最底部，或者在最顶部，
     * 或者和X轴重叠，或者在Y轴任何位置，或者在距离上一个坐标轴一定间隔的位置，
     * 坐标轴间距都一样，返回true，否则返回false
     */
    public boolean isAlignZeroValue() {
    	return this.alignZeroValue;
    }
    
    public ChartAlertValueGlyph[] getAlertValues() {
        return alertValues;
    }

    public void setAlertValues(ChartAlertValueGlyph[] alertValues) {
        // A null argument becomes an empty array, so loops over alertValues need no null check; a
        // non-null array is stored as given.
        this.alertValues = alertValues == null ? new ChartAlertValueGlyph[0] : alertValues;
    }

    /**
     * Works out the custom values and the formula of each alert line.
     */
    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        for (int i = 0; i < alertValues.length; i++) {
            // Each alert formula is evaluated with the same calculator, after the inherited
            // bounds.
            Utils.dealFormulaValue(alertValues[i].getAlertValueFormula(), calculator);
        }
    }

    /**
     * Makes the custom values and the alert formulas follow an insert or delete of rows or columns.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        for (int i = 0; i < alertValues.length; i++) {
            // Alert formulas are shifted in place, so their references follow inserted or deleted
            // rows and columns.
            alertValues[i].getAlertValueFormula().modColumnRow(mod);
        }
    }

    /**
     * 基于当前axis配置信息创建坐标轴渲染器
     * @param chartData 图表数据
     * @return 坐标轴渲染器
     */
    public AxisGlyph createAxisGlyph(ChartData chartData){
    	ValueAxisGlyph axisGlyph=new ValueAxisGlyph();
    	initAxisGlyph(axisGlyph);
    	return axisGlyph;
    }
    
    /**
     * 基于当前axis配置信息创建范围坐标轴渲染器
     * @return 坐标轴渲染器
     */
    public RangeAxisGlyph createRangeAxisGlyph(){
    	RangeAxisGlyph axisGlyph=new RangeAxisGlyph();
    	initAxisGlyph(axisGlyph);
    	return axisGlyph;
    }
    
    /**
     * 基于当前配置信息初始化坐标轴渲染器
     * @param axisGlyph 坐标轴渲染器
     */
    public void initAxisGlyph(ValueAxisGlyph axisGlyph){
    	super.initAxisGlyph(axisGlyph);
    	// Base settings are applied first, then the zero-alignment and percentage flags.
    	axisGlyph.setAlignZeroValue(this.alignZeroValue);
        axisGlyph.setPercentage(isPercentage());
        // each glyph gets its own copies of the alert lines, which keep their drawing state
        try {
            axisGlyph.setAlertValues(cloneAlertValues());
        } catch (CloneNotSupportedException e) {
            // A clone failure is rethrown unchecked, so callers of the glyph factories handle no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    private ChartAlertValueGlyph[] cloneAlertValues() throws CloneNotSupportedException {
        // Entries are cloned one by one into a new array of the same length; an empty list gives
        // an empty array.
        ChartAlertValueGlyph[] alerts = new ChartAlertValueGlyph[alertValues.length];
        for (int i = 0; i < alerts.length; i++) {
            alerts[i] = (ChartAlertValueGlyph) alertValues[i].clone();
        }
        return alerts;
    }

    public Object clone() throws CloneNotSupportedException {
        ValueAxis cloned = (ValueAxis) super.clone();
        // Replaces the alert array left by the inherited clone with fresh copies, so editing the
        // clone's alerts does not touch this axis.
        cloned.alertValues = cloneAlertValues();
        return cloned;
    }
    
    
  
    /**
      * equals()
      */
	public boolean equals(Object ob) {
		// The alert arrays are compared through ComparatorUtils, together with the alignment flag
		// and the inherited fields.
		return ((ob instanceof ValueAxis) && ((ValueAxis) ob).isAlignZeroValue() == this.isAlignZeroValue())&& super.equals(ob)
                && ComparatorUtils.equals(((ValueAxis) ob).alertValues, alertValues);
	}
    
	

    /**
     * 读取xml
     * @param reader xml读取
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ValueAxisAttr201108")) {   
                setAlignZeroValue(reader.getAttrAsBoolean("alignZeroValue", false));
            } else if (tagName.equals(ChartAlertValueGlyph.XML_TAG)) {
                // Each alert child is appended, so alert lines build up in document order, and any
                // alerts already on the axis are kept.
                ChartAlertValueGlyph alert = (ChartAlertValueGlyph) reader.readXMLObject(new ChartAlertValueGlyph());
                setAlertValues((ChartAlertValueGlyph[]) ArrayUtils.add(alertValues, alert));
            }
        }
    }
    
    /**
     * 写xml语句
     * @param writer xml写入
     */
    public void writeXML(XMLPrintWriter writer) {
    	// The default element name is ValueAxis; the two-argument form writes the same content
    	// under another tag.
    	this.writeXML(writer, XML_TAG);
    }
    
    
    /**
     * 写xml语句
     * 
     * @param writer xml写入
     * @param preTag 前缀
     */
    public void writeXML(XMLPrintWriter writer, String preTag) {
    	writer.startTAG(preTag).attr("class", this.getClass().getName());

		writer.startTAG("ValueAxisAttr201108").attr("alignZeroValue", this.alignZeroValue);
        writer.end();
        // The attribute child and the alert lines are written before the inherited content, all
        // inside the preTag element.
        for (int i = 0; i < alertValues.length; i++) {
            alertValues[i].writeXML(writer);
        }
        super.writeXML(writer);
        writer.end();
        
    }
}
