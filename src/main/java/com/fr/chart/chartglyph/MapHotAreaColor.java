/*
 * Splits a numeric range into coloured bands for a map heat display, and answers which band,
 * colour and label a value gets. minValue and maxValue are shared state: refreshMinMax sets them,
 * then initColor reads them in AUTO mode to rebuild areaColorList as areaNumber equal-width bands
 * with rounded edges and HSB shades of mainColor. CUSTOM mode keeps a user-filled list and only
 * reads its colours. The lookup and label methods scan areaColorList in list order, so they
 * reflect the last initColor run or custom edit. readXML, writeXML, toJSONObject and clone carry
 * both the settings and the band list.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Formula;
import com.fr.chart.base.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapHotAreaColor implements XMLable{

	private static final long serialVersionUID = 1532455023184207954L;

	public static final String XML_TAG = "MapHotAreaColor";
    private static final double	TEN			= 10;
    private static final double	FOUR	   	= 4;
    private static final double	BASEVALUE	= 0.4;
    public static final int AUTO = 0;
    public static final int CUSTOM = 1;
    
	/**
	 * The defaults (0 to 100) hold until refreshMinMax or readXML replaces them.
	 */
	private double maxValue = 100;//数据最大值
	private double minValue = 0;			//数据最小值
	
	private Color mainColor = new Color(36,167,255);//色相基准色
	
	/**
	 * Holds AreaColor entries; in AUTO mode, after initColor, index 0 is the highest band.
	 */
	private List areaColorList = new ArrayList();
	private int areaNumber = 5;//多少个区间

	/**
	 * AUTO or CUSTOM; it decides whether initColor regenerates the bands and whether initValues
	 * returns anything.
	 */
	private int useType = MapHotAreaColor.AUTO;//是自动配置区间还是自定义
	
	//根据最大值和最小值更新最大和最小范围
    public void refreshMinMax(double min, double max) {
    	// AUTO copies the data range as given.
    	if(useType == MapHotAreaColor.AUTO) {
    		minValue = min;
    		maxValue = max;
    	}else{
    		//将areaColorList最大和最小值更新到minValue和maxValue中
    		 final int cnt = areaColorList.size();
    		areaNumber = cnt;
    		 for (int i = 0; i < cnt; i++) {
 				AreaColor ac = (AreaColor)areaColorList.get(i);
 				minValue = Math.min(minValue, ac.getMinNum());
 				maxValue = Math.max(maxValue, ac.getMaxNum());
             }
    	}
    }
    
    public int getAreaNumber(){
    	return areaNumber;
    }
    
    public void clearColor(){
    	areaColorList.clear();
    }
    
    public void addAreaColor(AreaColor ac){
    	areaColorList.add(ac);
    }
    
    
    
    /**
     * Returns one colour per band, in list order, and in AUTO mode also replaces every band.
     */
    public Color[] initColor(){
    	Color colorArray[];
    	if(useType == MapHotAreaColor.AUTO){
    		// The old bands are dropped because the loop below inserts a full new set.
    		clearColor();
    		colorArray = ChartBaseUtils.createColorsWithHSB(getMainColor(), areaNumber);
    		double rightMin = minValue;
    		double num = maxValue - minValue;
    		BigDecimal numBig = new BigDecimal(Double.toString(num));
    		// step is used below as a power of ten, so it sets the rounding unit for the lower
    		// edge and the band widths.
    		double step = AxisHelper.getMoveInt(numBig);
    		//最大值: maxValue, 最小值: rightMin 
    		if (step <= 0) {
            // When step is zero or negative, the minimum is floored to 1 - step decimal places;
            // e.g. step -1 keeps two places, so 0.1234 becomes 0.12.
            BigDecimal bigMin = new BigDecimal(Double.toString(rightMin));
            bigMin = bigMin.setScale(1 - (int)step, BigDecimal.ROUND_FLOOR);
            rightMin = bigMin.doubleValue();
        } else {
            // Otherwise the minimum is floored to a multiple of 10^step; e.g. step 1 turns 23 into
            // 20.
            int value = (int)Math.pow(TEN, step);
            rightMin = Math.floor(minValue / value) * value; // floor keeps a negative minimum inside the lowest band
        }
        //区间步长基数
        double baseStep = areaNumber / TEN;
        // Each growth increment is areaNumber/10 times 10^step; e.g. 5 bands with step 1 grow the
        // total span by 5 at a time.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(baseStep * Math.pow(TEN, step)));
        BigDecimal maxNum = new BigDecimal(Double.toString(0.0d));

        //至少比 maxValue - minValue 大一个模
        while (maxNum.doubleValue() < numBig.doubleValue()) {
            maxNum = maxNum.add(bigDecimal);
        }
        double increaseStep = maxNum.doubleValue() / areaNumber;
        //右边界
        while (rightMin + increaseStep * areaNumber < maxValue) {
            maxNum = maxNum.add(bigDecimal);
            increaseStep = maxNum.doubleValue() / areaNumber;
        }
        increaseStep = maxNum.doubleValue() / areaNumber;
    	
    	
    		// Bands are filled from the top down. With the numbers above, index 0 is 84..100 and
    		// gets colorArray[0], and index 4 is 20..36.
    		for (int i = 0; i < areaNumber; i++) {
            		AreaColor temp = new AreaColor(rightMin + increaseStep * (areaNumber - i - 1),rightMin + increaseStep*(areaNumber - i),colorArray[i]);
      				areaColorList.add(i,temp);
    		}	
    	}else{
    		// CUSTOM returns the stored colours in list order and leaves the bounds untouched.
    		int areaSize = areaColorList.size();
    		colorArray = new  Color[areaSize];
    		for(int i = 0;i < areaSize;i++){
    			AreaColor ac = (AreaColor)areaColorList.get(i);
    			colorArray[i] = ac.getAreaColor();
    		}
    		 
    	}
        
        return colorArray;
    }
    
    /**
     * CUSTOM returns size+1 formulas: slot i gets band i's min and slot i+1 its max, so each later
     * band's min replaces the earlier band's max and the last slot holds the last max. AUTO
     * returns an empty array.
     */
    public Formula[] initValues(){
     	Formula[] formulaArray;
    	if(useType == MapHotAreaColor.CUSTOM){
    		int areaSize = areaColorList.size();
    		formulaArray = new Formula[areaSize + 1];
    		for(int i = 0;i < areaSize;i++){
    			AreaColor ac = (AreaColor)areaColorList.get(i);
    			formulaArray[i] = ac.getMin();
    			formulaArray[i+1] = ac.getMax();
    		}
    	}else {
    		formulaArray = new Formula[0];
    	}
    	return formulaArray;
    }
    
    public void setUseType(int use){
    	useType = use;
    }
    
    public int getUseType(){
    	return this.useType;
    }
    
    public void setMainColor(Color color){
    	mainColor = color;
    }
    
    public Color getMainColor(){
    	return mainColor;
    }
    
    /**
     * Returns the live list, so a caller's edits change this object.
     */
    public List getAreaColorList(){
    	return areaColorList;
    }
    
    public void setAreaNumber(int tempNumber){
    	areaNumber = tempNumber;
    }
    
    /**
     * True when every bound is a whole number, and also when the list is empty; getLabelWithInt
     * then uses the chart's general format instead of two-decimal formatting.
     */
    private boolean isUseChartFormat() {
    	boolean isChartFormat = true;
    	for(int i = 0;i < areaColorList.size();i++) {
    		AreaColor tempColor = (AreaColor)areaColorList.get(i);
    		if(tempColor.getMinNum() != (int)tempColor.getMinNum() || tempColor.getMaxNum() != (int)tempColor.getMaxNum()) {
    			isChartFormat = false;
    			break;
    		}
    	}
    	return isChartFormat;
    }
    
    //按顺序给出颜色
    public Color getColorByIndex(int i){
    	// An index past the end gets white rather than an exception.
    	Color tempColor = Color.white;
    	if(i < areaColorList.size()){
        	AreaColor tempAreaColor = (AreaColor)areaColorList.get(i);
    		tempColor = tempAreaColor.getAreaColor();
    	}
    	return tempColor;
    }
    
    //字符串数组
    public String[] getNumberLabels(){
    	// Produces size+1 edge labels: the larger bound of each band, then the smaller bound of
    	// the last band. For the AUTO example this gives 100, 84, 68, 52, 36, 20.
    	DecimalFormat df = new DecimalFormat("#.##");
    		  String[] tempStrLabel = new String[areaColorList.size() + 1];
      		  for(int i = 0;i < areaColorList.size();i++){
      			AreaColor tempAreaColor = (AreaColor)areaColorList.get(i);
	            
      			String str = df.format(Math.max(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum()));
	            tempStrLabel[i] = str;
	            if(i == areaColorList.size() - 1){
	    			str = df.format(Math.min(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum()));
		            tempStrLabel[i+1] = str;
	            }
      		  }
      		  return tempStrLabel;
   }
    
    public String getMaxLabelWithIndex(int index){
    	String str = "0";
    	// An index at or past the end yields "0".
    	DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(),"#.##");
    	if(areaColorList != null && index < areaColorList.size()){
    		AreaColor ac = (AreaColor)areaColorList.get(index);
        	str = df.format(ac.getMaxNum());
    	}
    	return str;
    }
    
    public String getMinLabelWithIndex(int index){
    	String str = "0";
    	DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(),"#.##");
    	if(areaColorList != null && index < areaColorList.size()){
    		AreaColor ac = (AreaColor)areaColorList.get(index);
    		str = df.format(ac.getMinNum());
    	}
    	return str;
    }
    
    
    
    
    
    public String getLabelWithInt(int i){
    	AreaColor tempAreaColor = (AreaColor) areaColorList.get(i);
    	boolean isChartFormat = isUseChartFormat();
    	String str1 = "";
    	String str2 = "";
    	// The bounds are ordered with min and max, so a band stored either way round still reads
    	// "low--high".
    	double min = Math.min(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum());
    	double max = Math.max(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum());
    	if(isChartFormat) {
    		 str1 = ChartBaseUtils.generalFormat(min);
    		 str2 = ChartBaseUtils.generalFormat(max);
    	}else{
    		DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(),"#.##");
    		str1 = df.format(min);
    		str2 = df.format(max);
    	}	 
	    return str1 + "--" + str2;
    }
    
    //给定一个数，判断是落在哪一个区间，返回index
    public int getColorsIndex(double value){
    	// A value in no band also returns 0, the same as a hit on the first band. On a shared edge
    	// the earlier band wins, so 84 in the AUTO example maps to index 0.
    	int index = 0;
    	for(int i = 0;i < areaColorList.size();i++){
    		AreaColor tempAreaColor = (AreaColor) areaColorList.get(i);
    	    double min = Math.min(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum());
    	    double max = Math.max(tempAreaColor.getMaxNum(),tempAreaColor.getMinNum());
    	    if(min <= value && value <= max){
    	    	index = i;
    	    	break;
    	    }
    	}
    	return index;
    }
    
    
    
    
    
    
    
    //给定一个数，判断是落在哪一个区间，返回相应的颜色
    public Color getColorWithValue(double value){
    	// Same scan as getColorsIndex, but a value in no band gets white.
    	Color tempColor = Color.white;
    	int count = areaColorList.size();
    	for(int i = 0;i < count;i++){
    		AreaColor tempAreaColor = (AreaColor) areaColorList.get(i);
    	    double min = Math.min(tempAreaColor.getMinNum(),tempAreaColor.getMaxNum());
    	    double max = Math.max(tempAreaColor.getMinNum(),tempAreaColor.getMaxNum());
    	    if(min <= value && value <= max){
    	    	tempColor = tempAreaColor.getAreaColor();
    	    	break;
    	    }
    	}
    	return tempColor;
    }
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
    	Object []ja = new Object[areaColorList.size()];
        for(int i = 0; i < areaColorList.size(); i++) {
           ja[i] = ((AreaColor)areaColorList.get(i)).toJSONObject();
        }
        // The bands go out under "areaColors" as an array of each AreaColor's own JSON.
        jo.put("areaColors", ja);
		return jo;
	}
    
    public void dealFormula(Calculator c){
    		// Hands the calculator to every band in list order.
    		for(int i = 0;i < areaColorList.size();i++){
    			((AreaColor)areaColorList.get(i)).dealFormula(c);
    		}
    }

    public void readXML(XMLableReader reader) {

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// MC_Attr restores the scalar settings with the same defaults as the fields, except
			// mainColor, which falls back to blue.
			if(ComparatorUtils.equals("MC_Attr", tagName)){
				minValue = reader.getAttrAsDouble("minValue",0);
                maxValue = reader.getAttrAsDouble("maxValue",100);
                useType = reader.getAttrAsInt("useType",MapHotAreaColor.AUTO);
                areaNumber = reader.getAttrAsInt("areaNumber",5);
                mainColor = reader.getAttrAsColor("mainColor", Color.blue);
			}
			else if(ComparatorUtils.equals("ColorList", tagName)){
            	// Each AreaColor child of ColorList is appended, so any bands already in the list
            	// stay in front of the ones read.
            	reader.readXMLObject(new XMLReadable() {
					
				public void readXML(XMLableReader reader) {
						if(reader.isChildNode()) {
							if(ComparatorUtils.equals(reader.getTagName(), "AreaColor")) {
								addAreaColor((AreaColor)reader.readXMLObject(new AreaColor()));
							}
						}
					}
				});
            }
		}
    }

    public void writeXML(XMLPrintWriter writer) {

		writer.startTAG("MapHotAreaColor");
		writer.startTAG("MC_Attr").attr("minValue",minValue).attr("maxValue",maxValue).attr("useType", useType)
					.attr("areaNumber", areaNumber);
		// mainColor is stored as its packed RGB integer and is left out when null; reading then
		// falls back to blue.
		if (mainColor != null) {
				 writer.attr("mainColor", mainColor.getRGB());
	    }
		writer.end();
	    
	    // An empty list writes no ColorList element at all.
	    if(areaColorList.size() > 0){
	       writer.startTAG("ColorList");
	       for (int i = 0; i < areaColorList.size(); i++) {
	             ((AreaColor)areaColorList.get(i)).writeXML(writer);
	       }
	       writer.end();
	    }	
		writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException {
    	MapHotAreaColor mac = (MapHotAreaColor)super.clone();
    	// super.clone would share the list, so the copy gets a new list filled with clones of each
    	// AreaColor.
    	mac.areaColorList = new ArrayList();
    	mac.clearColor();
    	if(areaColorList.isEmpty()) {
    		return mac;
    	}
    	for(int i = 0;i < areaColorList.size();i++) {
    		mac.addAreaColor((AreaColor)((AreaColor)areaColorList.get(i)).clone());
    	}
    	return mac;
    }
    
    public boolean equals(Object o){
    	if(!(o instanceof MapHotAreaColor)){
        	return false;
        }
    	MapHotAreaColor mac = (MapHotAreaColor)o;
    	
    	if(areaColorList.size() != mac.areaColorList.size()) {
    		return false;
    	}
    	
    	for(int i = 0,size = areaColorList.size();i < size;i++) {
    		if(!ComparatorUtils.equals(areaColorList.get(i),mac.getAreaColorList().get(i))) {
    			return false;
    		}
    	}
      	// Bands are compared in order; minValue, maxValue and mainColor's absence from the bands
      	// play no part, and min and max are not compared at all.
      	return useType == mac.useType && areaNumber == mac.areaNumber 
      		&& ComparatorUtils.equals(mainColor, mac.mainColor);
    }

}
