/*
 * Holds the settings of a dial (meter) chart: shape and sweep angles, start, end and tick-size
 * formulas, unit text and format, three text styles, an ordered list of MeterInterval bands, and
 * an optional MapHotAreaColor. The same settings are written to and read from XML through
 * writeXML/writerAttr and readXML, turned into JSON by toJSONObject, and reduced to non-default
 * values by exportSeriesConfig. Band data moves between the interval list and hotAreaColor in two
 * directions: convertAreaColor2List fills the list, and convertList2AreaColor copies it back in
 * CUSTOM mode. The formula hooks dealFormula, buidExecuteSequenceList and modFormulaString each
 * visit start, end and tick size first, then every interval in list order. toJSONObject can change
 * the object itself, because a null hotAreaColor makes it replace the intervals with placeholders
 * first.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartDefaultConfig;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeterStyle implements XMLable {

    private static final long serialVersionUID = -7636054199242127287L;

    /**
     * AUTO and CUSTOM are used for designType and order, and CUSTOM is also passed to
     * hotAreaColor.setUseType.
     */
    public static final int AUTO = 0;       //自适应
    public static final int CUSTOM = 1;     //自定义

    public static final String XML_TAG = "MeterStyle";    //标识仪表盘的类型

    public static final float DEFAULT_BORDER_SIZE = 3f;
    public static final float DEFAULT_CIRCLE_SIZE = 10f;

    /**
     * PIE270, CIRCLE and PIE each equal their sweep in degrees, while CUSTOMSHAPE is 1 and is what
     * readXML falls back to when the stored meterAngle does not match a named shape.
     */
    public static final int PIE270   = 270;
    public static final int CUSTOMSHAPE    = 1;
    public static final int CIRCLE   = 360;
    public static final int PIE   = 180;

    /**
     * These seed the default formulas and are also fallbacks: END and SIZE are returned when the
     * end or tick formula gives no number. Because they are doubles, START + "" yields the text
     * "0.0".
     */
    public static final double START = 0d;
    public static final double END = 450d;
    public static final double SIZE = 50d;

    //默认10号
    private static final int DEFAULT_TITLE_FONT_SIZE = 10;
    //默认18号 加粗
    private static final int DEFAULT_VALUE_FONT_SIZE = 18;
    //默认12号
    private static final int DEFAULT_UNIT_FONT_SIZE = 12;

    /**
     * Holds one of PIE270, CUSTOMSHAPE, CIRCLE or PIE; writerAttr writes it as a number and
     * chartXMLType reads it back.
     */
    private int dialShape = PIE;

    private int maxArrowAngle = PIE;//初次默认为180

    private int meterAngle = PIE;//初次默认为180

    private int designType = AUTO;//设计类型，自适应或自定义

    private Formula startValue = new Formula(START + "");
    private Formula endValue = new Formula(END + "");
    private Formula tickSize = new Formula(SIZE + "");

    private String units = Inter.getLocText("FR-Chart-Meter_Yuan");     //单位名称

    private Format unitFormat;

    private boolean tickLabelsVisible = true; //是否显示数字标签

    private TextAttr titleTextAttr = new TextAttr(); //标题文字的属性

    private TextAttr valueTextAttr = new TextAttr();

    private TextAttr unitTextAttr = new TextAttr();

    /**
     * Raw list expected to hold only MeterInterval objects, because getInterval casts each
     * element; getIntervalCount and clearAllInterval both tolerate a null list.
     */
    private List intervals;//区间列表

    private int order = AUTO; //按百分比还是实际值或者自动

    /**
     * Stays null until a setter, readXML or convertAreaColor2List assigns it; while it is null,
     * toJSONObject swaps the intervals for three placeholders.
     */
    private MapHotAreaColor hotAreaColor = null;

    private int meterType = METER_NORMAL;

    private boolean isShowTitle = true;

    public static final int METER_NORMAL = 0;   //普通仪表盘

    public static final int METER_BLUE = 1;        //蓝色科技仪表盘

    public static final int METER_SIMPLE = 2;      //简单样式仪表盘

    /**
     * The field initializers already built plain TextAttr objects; the constructor replaces them
     * with font-specific ones and starts with an empty interval list.
     */
    public MeterStyle() {
        //默认为空的区间列表
        setIntervals(new ArrayList());

        // Title is 10 pt plain, value 18 pt bold, unit 12 pt plain.
        titleTextAttr = new TextAttr(FRFont.getInstance("Microsoft Yahei",Font.PLAIN,DEFAULT_TITLE_FONT_SIZE));
        valueTextAttr = new TextAttr(FRFont.getInstance("Century Gothic",Font.BOLD,DEFAULT_VALUE_FONT_SIZE));
        unitTextAttr = new TextAttr(FRFont.getInstance("Microsoft Yahei",Font.PLAIN,DEFAULT_UNIT_FONT_SIZE));
    }

    /**
     * 返回当前的输入类型
     * @return  当前的输入类型
     */
    public int getDesignType() {
        return designType;
    }

    /**
     * 设置输入类型
     * 自适应，自定义
     * @param designType 输入类型
     */
    public void setDesignTyle(int designType) {
        this.designType = designType;
    }

    /**
     * 获取排列方向，百分比，实际值，自动
     * @return 排列方向
     */
    public int getOrder() {
        return order;
    }

    /**
     * 设置排列方向，百分比，实际值，自动
     * @param order 排列方向
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 获取颜色智能对象
     * @return 颜色智能对象
     */
    public MapHotAreaColor getMapHotAreaColor() {
        return hotAreaColor;
    }

    /**
     * 设置颜色智能对象
     * @param hotAreaColor 颜色智能对象
     */
    public void setMapHotAreaColor(MapHotAreaColor hotAreaColor) {
        this.hotAreaColor = hotAreaColor;
    }

    /**
     * 获取仪表盘形状
     * @return 仪表盘形状
     */
    public int getDialShape() {
        return dialShape;
    }

    /**
     * 设置仪表盘形状
     * @param dialShape 表盘形状
     */
    public void setDialShape(int dialShape) {
        this.dialShape = dialShape;
    }

    /**
     * 获取仪表盘角度
     * @return 仪表盘角度
     */
    public int getMeterAngle() {
		return meterAngle;
	}

    /**
     * 设置仪表盘角度
     * @param angle 仪表盘角度
     */
    public void setMeterAngle(int angle) {
		this.meterAngle = angle;
	}

    /**
     * 设置仪表盘的类型
     * @param type 仪表盘类型
     */
    public void setMeterType(int type){
        this.meterType = type;
    }

    /**
     * 返回仪表盘的类型
     * @return 仪表盘类型
     */
    public int getMeterType(){
        return this.meterType;
    }

    /**
     * 设置最大仪表壳开度
     * @param maxArrowAngle 最大仪表壳开度
     */
    public void setMaxArrowAngle(int maxArrowAngle) {
        this.maxArrowAngle = maxArrowAngle;
    }

    /**
     * 返回仪表壳开度
     * @return  仪表壳开度
     */
    public int getMaxArrowAngle() {
        return maxArrowAngle;
    }

    /**
     * 取得表中的仪表刻度记时的开始值公式对象
     * @return 起使值公式对象
     */
    public Formula getStartValue() {
        return startValue;
    }

    /**
     * 取得表中的仪表刻度记时的开始值
     * @return 起使值
     */
    public double getStartValueResult() {
        // Falls back to 0 when formula2Number returns null.
        Number n = ChartBaseUtils.formula2Number(startValue);
        double startNumber = 0;
        if (n != null) {
            startNumber = n.doubleValue();
        }
        return startNumber;
    }

    /**
     * 添加公式对象的开始值
     * @param nv 作为开始值的公式
     */
    public void setStartValue(Formula nv) {
        this.startValue = nv;
    }

    /**
     * 获取仪表盘圆弧结尾数值公式计算结果
     * @return 仪表盘圆弧结尾数值公式对象
     */
    public double getEndValueFormula(){
        Number n = ChartBaseUtils.formula2Number(getEndValue());
        // Unlike the start value, a missing end number falls back to END (450), not 0.
        double endNumber = END;
        if(n != null){
            endNumber = n.doubleValue();
        }
        return endNumber;
    }

    /**
     * 获取仪表盘圆弧结尾数值公式对象
     * @return 仪表盘圆弧结尾数值公式对象
     */
    public Formula getEndValue(){
        return this.endValue;
    }

    /**
     * 设置仪表盘圆弧结尾数值公式对象
     * @param end 仪表盘圆弧结尾数值公式对象
     */
    public void setEndValue(Formula end){
        this.endValue = end;
    }

    /**
     * 取得记时刻度, 以数值表示
     * @return 以数值标识的刻度
     */
    public Formula getTickSize() {
        return this.tickSize;
    }

    /**
     * 获取仪表盘刻度
     * @return 仪表盘刻度
     */
    public double getTickSizeFormula(){
        Number n = ChartBaseUtils.formula2Number(getTickSize());
        // Falls back to SIZE (50) when the formula yields no number.
        double tick = SIZE;
        if(n != null){
            tick = n.doubleValue();
        }
        return tick;
    }

    /**
     * 设置公式对象的刻度
     * @param size 公式设置刻度结果
     */
    public void setTickSize(Formula size) {
        this.tickSize = size;
    }

    /**
     * 是否是自定义的表盘
     * @return 是否是自定义
     */
    public boolean isCustomMeter() {
        // Always false for this class.
        return false;
    }

    /**
     * 返回图表中的单位
     * @return 图表中的单位
     */
    public String getUnits() {
        return units;
    }

    /**
     * 设置图表中的单位
     * @param units 图表中的单位
     */
    public void setUnits(String units) {
        this.units = units;
    }

    public void setUnitFormat(Format f){
        this.unitFormat = f;
    }

    public Format getUnitFormat(){
        return this.unitFormat;
    }

    /**
     * 是否显示数字刻度标签
     * @param tickLabelsVisible 是否显示数字刻度标签
     */
    public void setTickLabelsVisible(boolean tickLabelsVisible) {
        this.tickLabelsVisible = tickLabelsVisible;
    }

    /**
     * 是否显示数字刻度标签
     * @return 是否显示数字刻度标签
     */
    public boolean isTickLabelsVisible() {
        return tickLabelsVisible;
    }

    /**
     * 设置表中各文字格式对象
     * @param ta 表中各文字格式对象
     */
    public void setTitleTextAttr(TextAttr ta) {
        this.titleTextAttr = ta;
    }

    /**
     * 返回表中各文字格式对象
     * @return 表中各文字格式对象
     */
    public TextAttr getTitleTextAttr() {
        return this.titleTextAttr;
    }

    /**
     * 添加仪表盘的区间，从开始至最终值
     * @param interval 仪表盘的区间 从开始至最终值
     */
    public void addInterval(MeterInterval interval) {
        // Appends at the end with no check for duplicates or ordering, so callers decide band
        // order.
        intervals.add(interval);
    }

    /**
     * 返回仪表中的区间数量
     * @return 仪表中的区间数量
     */
    public int getIntervalCount() {
        return intervals != null ? intervals.size() : 0;
    }

    /**
     * 获取仪表中的区间
     * @param index 获取区间的标识
     * @return 获取的区间
     */
    public MeterInterval getInterval(int index) {
        // An out-of-range index gives null instead of throwing.
        if (index < 0 || index >= getIntervalCount()) {
            return null;
        }

        return (MeterInterval)intervals.get(index);
    }

    /**
     * 清除所有的区间
     */
    public void clearAllInterval(){
        if(intervals == null) {
            return;
        } else {
            intervals.clear();
        }
    }

    /**
     * 颜色智能对象字段转区间数据
     * @param width 宽度
     */
    public void convertAreaColor2List(double width){
        // In AUTO mode three equal bands are appended to whatever intervals already exist; the
        // list is not cleared first. The sign of width decides whether the scale runs below or
        // above zero, and hotAreaColor is replaced by a fresh object in both cases.
        if(getDesignType() == AUTO){
            if(width < 0 ){
                // Example: width -10 gives allWidth -30, start -30, end 0, and bands -30 to -20,
                // -20 to -10 and -10 to 0.
                double allWidth = width * 3;
                startValue.setResult(new Double(allWidth));
                endValue.setResult(new Double(0));
                MeterInterval interval1 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + allWidth), new Formula("" + allWidth * 2 / 3));
                interval1.setBackgroundColor(new Color(231, 71, 62));
                addInterval(interval1);
                MeterInterval interval2 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + allWidth * 2 / 3), new Formula("" + allWidth / 3));
                interval2.setBackgroundColor(new Color(252, 210, 9));
                addInterval(interval2);

                MeterInterval interval3 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + allWidth / 3), new Formula("" + 0d));
                interval3.setBackgroundColor(new Color(77, 184, 73));
                addInterval(interval3);
                hotAreaColor = new MapHotAreaColor();
            }else{
                // Example: width 10 gives allWidth 15 and everyWidth 5, start 0, end 15, and bands
                // 0 to 5, 5 to 10 and 10 to 15. A width of 0 also takes this branch, so every
                // bound is 0.
                double allWidth = width * 3 / 2;
                double everyWidth = allWidth / 3;
                // setResult changes the result held by the existing Formula objects rather than
                // replacing them.
                startValue.setResult(new Double(0));
                endValue.setResult(new Double(allWidth));
                MeterInterval interval1 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + 0d), new Formula("" + everyWidth));
                interval1.setBackgroundColor(new Color(231, 71, 62));
                addInterval(interval1);
                MeterInterval interval2 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + everyWidth), new Formula("" + 2 * allWidth / 3));
                interval2.setBackgroundColor(new Color(252, 210, 9));
                addInterval(interval2);

                MeterInterval interval3 = new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("" + 2 * allWidth / 3), new Formula("" + allWidth));
                interval3.setBackgroundColor(new Color(77, 184, 73));
                addInterval(interval3);
                hotAreaColor = new MapHotAreaColor();
            }
        }else{
            // Expects hotAreaColor to be set, with areaNumber at least 1 and at least that many
            // entries in its list. The first entry's minimum becomes the end result, and the last
            // entry's maximum becomes the start result.
            int areaNum = hotAreaColor.getAreaNumber();
            List areaColorList = hotAreaColor.getAreaColorList();
            AreaColor areaColor1 = (AreaColor)areaColorList.get(0);
            endValue.setResult(areaColor1.getMinNum());
            AreaColor areaColor = (AreaColor)areaColorList.get(areaNum - 1);
            startValue.setResult(areaColor.getMaxNum());
            // Walks the areas from last to first, so with areas A0, A1, A2 the interval list gets
            // A2, A1, A0, each band running from the area's max to its min.
            for(int i = areaNum - 1;i >= 0;i--){
                AreaColor ac = (AreaColor)areaColorList.get(i);
                MeterInterval m = new MeterInterval();
                m.setBeginValue(ac.getMax());
                m.setEndValue(ac.getMin());
                m.setBackgroundColor(ac.getAreaColor());
                addInterval(m);
            }
        }
    }

    /**
     * 区间数据转颜色智能对象字段
     */
    public void convertList2AreaColor(){
        //如果修改后是自定义形式，list中的数据要转到colorList里去
        if((designType == CUSTOM) && (hotAreaColor != null)){
            // Only runs when designType is CUSTOM and hotAreaColor exists; in any other case
            // nothing changes.
            hotAreaColor.setUseType(CUSTOM);
            int size = intervals.size();
            hotAreaColor.setAreaNumber(size);
            // Clears the old colours before refilling, so repeated calls do not accumulate
            // entries.
            hotAreaColor.clearColor();
            // Walks the intervals from last to first, undoing the reversal done by
            // convertAreaColor2List, so areas A0, A1, A2 come back in their original order.
            for(int i = size - 1;i >= 0;i--){
                MeterInterval m = (MeterInterval)intervals.get(i);
                AreaColor ac = new AreaColor(m.getEndValueResult(),m.getStartValueResult(), m.getBackgroundColor());
                hotAreaColor.addAreaColor(ac);
            }
        }
    }

    /**
     * 设置仪表中中的区间
     * @param intervals 设置的区间
     */
    public void setIntervals(List intervals) {
        // Stores the list as given; later changes the caller makes to that list show up here, and
        // passing null empties getIntervalCount.
        this.intervals = intervals;
    }

    /**
     * 给出输出流的指速, 把XML 数据写出
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes a MeterStyle element holding the Attr element, text styles, interval list and
        // then hotAreaColor, which readXML matches by the same tag names.
        writer.startTAG(XML_TAG);
        writerAttr(writer);
        if(hotAreaColor != null){
            hotAreaColor.writeXML(writer);
        }
        writer.end();
    }

    protected void writerAttr(XMLPrintWriter writer){
        writer.startTAG("Attr")
                .attr("meterAngle", meterAngle)
                .attr("maxArrowAngle", maxArrowAngle)
                .attr("units", getUnits())
                .attr("order", order)
                .attr("designType", designType)
                .attr("tickLabelsVisible", tickLabelsVisible)
                .attr("dialShape", dialShape)
                .attr("isShowTitle", isShowTitle)
                .attr("meterType", meterType);
        // Formulas are stored as their text. An omitted one makes readXML fall back to "0", "400"
        // or "50".
        if(startValue != null){
            writer.attr("startValue", startValue.toString());
        }
        if(getEndValue() != null){
            writer.attr("endValue", getEndValue().toString());
        }
        if(getTickSize() != null){
            writer.attr("tickSize", getTickSize().toString());
        }
        writer.end();
        // The title TextAttr is written under its own tag, which readXML matches as TextAttr. The
        // value and unit styles are wrapped in named elements so readXML can tell the three apart.
        if (titleTextAttr != null ) {
            titleTextAttr.writeXML(writer);
        }
        if(valueTextAttr != null){
            writer.startTAG("valueTextAttr");
            valueTextAttr.writeXML(writer);
            writer.end();
        }
        if(unitTextAttr != null){
            writer.startTAG("unitTextAttr");
            unitTextAttr.writeXML(writer);
            writer.end();
        }
        // An empty list is not written, so on reading the intervals keep whatever the object
        // already held.
        if(intervals != null && intervals.size() > 0){
            writer.startTAG("IntervalList");
            for(int i = 0,size = intervals.size();i < size;i++){
                MeterInterval m = (MeterInterval)intervals.get(i);
                m.writeXML(writer);
            }
            writer.end();
        }
    }

    /*
         * 读入 XML
         */
    public void readXML(XMLableReader reader) {
        // Called once per node; only child nodes are handled, and each is dispatched by tag name.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                setOrder(reader.getAttrAsInt("order", 0));
                setDesignTyle(reader.getAttrAsInt("designType",0));
                // meterAngle is read before dialShape on purpose, because the shape check below
                // compares against the stored angle.
                setMeterAngle(reader.getAttrAsInt("meterAngle", 180));
                setMaxArrowAngle(reader.getAttrAsInt("maxArrowAngle", 180));
                setStartValue(new Formula(reader.getAttrAsString("startValue", "0")));
                setEndValue(new Formula(reader.getAttrAsString("endValue", "400")));
                setTickSize(new Formula(reader.getAttrAsString("tickSize", "50")));
                isShowTitle = reader.getAttrAsBoolean("isShowTitle",true);
                this.meterType = reader.getAttrAsInt("meterType",METER_NORMAL);
                String units = null;
                // The localized default unit is kept when the attribute is absent.
                if ((units = reader.getAttrAsString("units", null)) != null) {
                    setUnits(units);
                }
                setTickLabelsVisible(reader.getAttrAsBoolean("tickLabelsVisible", true));
                String shape = null;
                if((shape = reader.getAttrAsString("dialShape", null)) != null){
                    // Normalises shapes whose angle disagrees. For example, shape "180" with
                    // meterAngle 270 becomes CUSTOMSHAPE, and shape "360" with meterAngle 200
                    // becomes CUSTOMSHAPE with meterAngle forced to 360. A missing dialShape
                    // leaves the current value.
                    dialShape = chartXMLType(shape);
                    if(dialShape == PIE && (meterAngle != PIE)){
                        dialShape = CUSTOMSHAPE;
                    }
                    if(dialShape == CIRCLE && (meterAngle != CIRCLE)){
                        dialShape = CUSTOMSHAPE;
                        meterAngle = CIRCLE;
                    }
                }
            } else if ("TextAttr".equals(tagName)) {
                titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
            } else if ("valueTextAttr".equals(tagName)){
               valueTextAttr = (TextAttr)reader.readXMLObject(new TextAttr());
            } else if("unitTextAttr".equals(tagName)){
                unitTextAttr = (TextAttr)reader.readXMLObject(new TextAttr());
            } else if("IntervalList".equals(tagName)){
                readInterval(reader);
            } else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
                // The MapHotAreaColor element is entered first, and the object is then read from
                // the node nested inside it.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
                    }
                });
            }
        }
    }

    private void readInterval(XMLableReader reader){
        // Clears first, so reading the same document twice does not double the bands.
        intervals.clear();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if("MeterInterval".equals(reader.getTagName())){
                        // Child tags other than MeterInterval are ignored.
                        intervals.add(reader.readXMLObject(new MeterInterval()));
                    }
                }
            }
        });
    }

    /**
     * The names PIE270, CustomShape, CIRCLE and PIE, and the number writerAttr writes, are
     * recognised. Any other text yields PIE.
     */
    private int chartXMLType(String xmlTag){
        // Example: the text "270" written by writerAttr matches the digit pattern and parses to
        // 270, PIE270, while an empty or non-numeric unknown string stays PIE.
        int shape = PIE;
        if ("PIE270".equals(xmlTag)) {
            shape = PIE270;
        } else if ("CustomShape".equals(xmlTag)) {
            shape = CUSTOMSHAPE;
        } else if ("CIRCLE".equals(xmlTag)) {
            shape = CIRCLE;
        } else if ("PIE".equals(xmlTag)) {
            shape = PIE;
        } else if (xmlTag.matches("\\d+")) {
            shape = Integer.parseInt(xmlTag);
        }
        return shape;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies primitives and references; the lines below deep-copy each mutable
        // member, so editing the copy's formulas, text styles, format, intervals or area colours
        // leaves this object unchanged.
        MeterStyle ms = (MeterStyle) super.clone();
        if(startValue != null){
            ms.startValue = (Formula)startValue.clone();
        }
        if(endValue != null){
            ms.endValue = (Formula)endValue.clone();
        }
        if(tickSize != null){
            ms.tickSize = (Formula)tickSize.clone() ;
        }
        ms.meterType = meterType;
        ms.isShowTitle = isShowTitle;
        if(titleTextAttr != null){
            ms.titleTextAttr = (TextAttr) titleTextAttr.clone();
        }
        if(unitTextAttr != null){
            ms.unitTextAttr = (TextAttr)unitTextAttr.clone();
        }
        if(valueTextAttr != null){
            ms.valueTextAttr = (TextAttr)valueTextAttr.clone();
        }
        if(unitFormat != null){
            ms.unitFormat = (Format)unitFormat.clone();
        }
        if (intervals != null) {
            // Builds a new list of cloned intervals rather than sharing the list.
            List v = new ArrayList();
            for (int i = 0; i < getIntervalCount(); i++) {
                v.add(this.getInterval(i).clone());
            }
            ms.setIntervals(v);
        }
        if(hotAreaColor != null){
            ms.hotAreaColor = (MapHotAreaColor)hotAreaColor.clone();
        }
        return ms;
    }

    /*
     * 判断两个对象是否相等
     */
    public boolean equals(Object obj) {
        // Besides instanceof, class names must match, so an instance of a subclass never equals a
        // plain MeterStyle. Intervals are compared as lists, so band order matters.
        return (obj instanceof MeterStyle)
            && ComparatorUtils.equals(obj.getClass().getName(), getClass().getName())
            && ComparatorUtils.equals(((MeterStyle)obj).endValue, this.endValue)
            && ComparatorUtils.equals(((MeterStyle)obj).tickSize, this.tickSize)
            && (((MeterStyle)obj).dialShape == this.dialShape)
            && (((MeterStyle)obj).maxArrowAngle == this.maxArrowAngle)
            && (((MeterStyle)obj).meterAngle == this.meterAngle)
            && ComparatorUtils.equals(((MeterStyle)obj).units, this.units)
            && ComparatorUtils.equals(((MeterStyle)obj).unitFormat, this.unitFormat)
            && ComparatorUtils.equals(((MeterStyle)obj).intervals, this.intervals)
            && ComparatorUtils.equals(((MeterStyle)obj).titleTextAttr, this.titleTextAttr)
            && ComparatorUtils.equals(((MeterStyle)obj).unitTextAttr,this.unitTextAttr)
            && ComparatorUtils.equals(((MeterStyle)obj).valueTextAttr,this.valueTextAttr)
            && (((MeterStyle) obj).tickLabelsVisible == this.tickLabelsVisible)
            && ComparatorUtils.equals(((MeterStyle)obj).startValue, this.startValue)
            && (((MeterStyle)obj).order == this.order)
            && (((MeterStyle)obj).designType == this.designType)
            && ComparatorUtils.equals(((MeterStyle)obj).hotAreaColor, this.hotAreaColor)
            && (((MeterStyle)obj).meterType == this.meterType)
            && (((MeterStyle)obj).isShowTitle == this.isShowTitle);
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject json = new JSONObject();

        // Formulas are sent as evaluated numbers, not as formula text.
        json.put("startValue", ChartBaseUtils.formula2Number(startValue));
        json.put("endValue", ChartBaseUtils.formula2Number(endValue));
        json.put("tickSize", ChartBaseUtils.formula2Number(tickSize));

        json.put("meterAngle", meterAngle);
        json.put("maxArrowAngle", maxArrowAngle);
        json.put("dialShape", dialShape);
        json.put("tickLabelsVisible", tickLabelsVisible);
        json.put("units", units);
        json.put("order", order);
        json.put("designType", getDesignType());
        json.put("meterType", meterType);
        json.put("isShowTitle",isShowTitle);

        if (unitFormat != null) {
            json.put("unitFormat", ChartBaseUtils.format2JS(unitFormat, repository));
        }

        json.put("titleTextAttr", titleTextAttr.toJSONObject());
        json.put("valueTextAttr", valueTextAttr.toJSONObject());
        json.put("unitTextAttr", unitTextAttr.toJSONObject());

        // With no hotAreaColor, the style's own interval list is replaced by three zero-width
        // placeholder bands before being serialized, so this call changes the object.
        if(hotAreaColor == null){
            doCompa();
        }

        // The intervals key is left out entirely when the list is null or empty.
        if (intervals != null && intervals.size() > 0){
            List intervalList = new ArrayList();
            for (int i = 0; i < intervals.size(); i++) {
                JSONObject jo = this.getInterval(i).toJSONObject();
                intervalList.add(jo);
            }
            json.put("intervals",intervalList.toArray());
        }

        return json;
    }

    public JSONObject exportSeriesConfig()throws JSONException{
        JSONObject jo = new JSONObject();
        // Defaults come from a shared map, and each setting below is exported only when it differs
        // from its entry; meterType and units are always written.
        HashMap defaultConfig = ChartDefaultConfig.METER_STYLE_DEFAULT;

        jo.put("meterType",this.meterType);
        jo.put("units", units);

        // maxArrowAngle is exported only for METER_NORMAL meters.
        if(this.meterType == MeterStyle.METER_NORMAL && (!ComparatorUtils.equals(this.maxArrowAngle,defaultConfig.get("maxArrowAngle")))){
            jo.put("maxArrowAngle", this.maxArrowAngle);
        }
        if(!ComparatorUtils.equals(this.isShowTitle,defaultConfig.get("isShowTitle"))){
            jo.put("isShowTitle",this.isShowTitle);
        }
        if(!ComparatorUtils.equals(this.order,defaultConfig.get("order"))){
            jo.put("order", this.order);
        }

        // Only the changed parts of each text style are exported, through changedAttrToJSONObject.
        if(!ComparatorUtils.equals(this.titleTextAttr,defaultConfig.get("titleTextAttr"))){
            jo.put("titleTextAttr",this.titleTextAttr.changedAttrToJSONObject());
        }
        if(!ComparatorUtils.equals(this.valueTextAttr,defaultConfig.get("valueTextAttr"))){
            jo.put("valueTextAttr",this.valueTextAttr.changedAttrToJSONObject());
        }
        if(!ComparatorUtils.equals(this.unitTextAttr,defaultConfig.get("unitTextAttr"))){
            jo.put("unitTextAttr",this.unitTextAttr.changedAttrToJSONObject());
        }

        // Intervals are exported only outside AUTO design, and then even an empty list is written
        // as an empty array.
        if(this.designType != AUTO && this.intervals != null){
            List intervalList = new ArrayList();
            for (int i = 0; i < intervals.size(); i++) {
                JSONObject obj = this.getInterval(i).toJSONObject();
                intervalList.add(obj);
            }
            jo.put("intervals",intervalList.toArray());
        }

        return jo;
    }

    private void doCompa(){
        this.clearAllInterval();
        // Clears the list and adds three bands whose start and end formulas are both "0".
        for(int i=0; i<3; i++){
            this.addInterval(new MeterInterval(Inter.getLocText("FR-Chart-Meter_Field"), new Formula("0"), new Formula("0")));
        }
    }

    /**
     * 将公式的计算结果置为公式本身
     */
    public void dealFormula(Calculator calculator) {
        // Each non-null scale formula is handled first, then each interval's dealFormula in list
        // order.
        if(this.startValue != null){
            Utils.dealFormulaValue(this.startValue,calculator);
        }
        if(this.endValue != null){
            Utils.dealFormulaValue(this.endValue, calculator);
        }
        if(this.tickSize != null){
            Utils.dealFormulaValue(this.tickSize, calculator);
        }
        for(int i = 0,size = getIntervalCount();i < size;i++){
            getInterval(i).dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        // Adds to the shared list in a fixed order: start, end, tick size, then each interval's
        // formulas.
        if(this.startValue != null){
            GeneralUtils.dealBuidExecuteSequence(this.startValue, list, calculator);
        }
        if(this.endValue != null){
            GeneralUtils.dealBuidExecuteSequence(this.endValue, list, calculator);
        }
        if(this.tickSize != null){
            GeneralUtils.dealBuidExecuteSequence(this.tickSize, list, calculator);
        }
        for(int i = 0,size = getIntervalCount();i < size;i++){
            getInterval(i).buidExecuteSequenceList(list, calculator);
        }
    }

    /**
     * 水平移动\垂直移动\删除 --相对位移
     * @param columnRow 移动的距离
     */
    public void modFormulaString(MOD_COLUMN_ROW columnRow){
        // Shifts the cell references in all three scale formulas and in every interval by the
        // given column/row change.
        if(this.startValue != null){
            this.startValue.modColumnRow(columnRow);
        }
        if(this.endValue != null){
            this.endValue.modColumnRow(columnRow);
        }
        if(this.tickSize != null){
            this.tickSize.modColumnRow(columnRow);
        }
        for(int i = 0,size = getIntervalCount();i < size;i++){
            getInterval(i).modFormulaString(columnRow);
        }
    }

    /**
     * 仪表盘类型
     * @return 仪表盘类型
     */
    public String getMeterStyleType(){
        // Returns XML_TAG, the same name used for the root element in writeXML.
        return XML_TAG;
    }

    public TextAttr getValueTextAttr() {
        return valueTextAttr;
    }

    public void setValueTextAttr(TextAttr valueTextAttr) {
        this.valueTextAttr = valueTextAttr;
    }

    public TextAttr getUnitTextAttr() {
        return unitTextAttr;
    }

    public void setUnitTextAttr(TextAttr unitTextAttr) {
        this.unitTextAttr = unitTextAttr;
    }

    /**
     * setShowCateName and isShowCateName read and write isShowTitle, the flag stored under
     * isShowTitle in XML and JSON.
     */
    public void setShowCateName(boolean isShow) {
        this.isShowTitle = isShow;
    }

    public boolean isShowCateName() {
        return this.isShowTitle;
    }
}
