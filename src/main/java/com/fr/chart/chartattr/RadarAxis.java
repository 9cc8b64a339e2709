/*
 * Holds the settings of a radar chart's number axis and adds one flag asking the renderer to give
 * all radar axes the same maximum and minimum. createAxisGlyph builds a RadarAxisGlyph through
 * initAxisGlyph, which applies the inherited settings and then this flag. readXML and writeXML
 * keep the flag in a RadarAttr child of a RadarAxis element.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 雷达图坐标轴。
 */
public class RadarAxis extends NumberAxis {

    /**
     * 串行化识别id
     */
    private static final long serialVersionUID = 1L;

    /**
     * RadarAxis XML_TAG
     */
    public static final String XML_TAG = "RadarAxis";

    // 是否将所有坐标轴最大值/最小值设成一致
    private boolean isAllMaxMin = true;

    /**
     * 构造函数
     */
    public RadarAxis() {
        // These defaults differ from the plain number axis: tick mark type 0, main grid style 1
        // and a light gray grid.
        this.setTickMarkType(0);
        this.setMainGridStyle(1);
        this.setMainGridColor(new Color(192,192,192));
    }

    /**
     * 标题
     */
    public Title getTitle() {
        // The axis never carries a title: the getter always returns null and the setter discards
        // its argument.
        return null;
    }

    /**
     * 标题
     */
    public void setTitle(Title title) {
        // 不需要设置
    }

    /**
     * 是否将所有坐标轴最大值/最小值设成一致
     * 
     * @param isAllMaxMin
     *            是否 boolean
     */
    public void setAllMaxMin(boolean isAllMaxMin) {
        this.isAllMaxMin = isAllMaxMin;
    }

    /**
     * 获取是否将所有坐标轴最大值/最小值设成一致.
     * 
     * @return 是否 boolean
     */
    public boolean isAllMaxMin() {
        return this.isAllMaxMin;
    }
    
    /**
     * 从xml文本中读出对应的对象
     * 
     * @param reader
     *            xml读取器
     */

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("RadarAttr")) {
                // A RadarAttr tag without the attribute turns the flag off, even though a new axis
                // starts with it on.
                isAllMaxMin = reader.getAttrAsBoolean("isAllMaxMin", false);
            } else if (tag.equals("MinValue")) {
                // Custom bounds are read as formula text; if the attribute is missing, the bound
                // and its custom flag stay untouched.
                String value = reader.getAttrAsString("minValue", null);
                if (value != null) {
                	this.setMinValue(new Formula(value));
                	this.setCustomMinValue(true);
				}
            } else if (tag.equals("MaxValue")) {
                String value = reader.getAttrAsString("maxValue", null);
                if (value != null) {
                	this.setMaxValue(new Formula(value));
                	this.setCustomMaxValue(true);
				}
            }
        }
    }

    /**
     * 将当前类对象写成xml文件中对应的tag
     * 
     * @param writer
     *            生成xml文本
     */
    public void writeXML(XMLPrintWriter writer) {
        // Inherited content is nested first, then the RadarAttr child; the last end call closes
        // the RadarAxis element.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);

        writer.startTAG("RadarAttr");
        writer.attr("isAllMaxMin", isAllMaxMin);
        writer.end();

        writer.end();
    }

    /**
     * equals()
     * 
     * @param ob
     *            对象
     */
    public boolean equals(Object ob) {
        return ((ob instanceof RadarAxis) 
        		&& ( ((RadarAxis) ob)
        		.isAllMaxMin == isAllMaxMin )
        		&& super.equals(ob));
    }
    
    /**
     * 基于当前axis配置信息及chartdata创建坐标轴渲染器
     * @param chartData 图表数据
     * @return 坐标轴渲染器
     */
    public AxisGlyph createAxisGlyph(ChartData chartData){
    	// The chart data is not used; the glyph depends only on this axis's settings.
    	RadarAxisGlyph axisGlyph=new RadarAxisGlyph();
    	initAxisGlyph(axisGlyph);
    	return axisGlyph;
    }
    
    /**
     * 基于当前配置信息初始化坐标轴渲染器的样式
     * @param axisGlyph
     */
    public void initAxisGlyph(RadarAxisGlyph axisGlyph){
    	super.initAxisGlyph(axisGlyph);
    	axisGlyph.setAllMaxMin(isAllMaxMin);
    }
}
