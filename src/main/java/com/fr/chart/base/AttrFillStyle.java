/*
 * Holds a chart's fill settings (a colour style code, an ordered list of colours and the name of a
 * preset style) and turns them into JSON for the browser and into and out of XML. readXML is
 * called once per child node and fills the fields one tag at a time, while writeXML emits AFStyle,
 * FillStyleName and, only when colours exist, ColorList. ChartBaseUtils.createFillColorArray reads
 * the code and colours: 0 means automatic, 1 cycles through the list, and 2 with exactly two
 * colours builds a gradient between them.
 */
package com.fr.chart.base;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 图表填充属性：存储图表填充属性，包括：填充颜色表，填充颜色方式以及颜色方式。
 * 经常是利用这些信息来创建图表的填充颜色数组。
 */
public class AttrFillStyle extends DataSeriesCondition {

	private static final long serialVersionUID = 3618157424711826953L;

	public static final String XML_TAG = "AttrFillStyle";
	
    /**
     * Style code as read by ChartBaseUtils.createFillColorArray: 0 automatic, 1 cycle the list, 2
     * two-colour gradient.
     */
    private int colorStyle = 0; // 用户选择的颜色方式

	/**
	 * Raw list of Color; addFillColor accepts null, and the JSON and XML writers skip null
	 * entries.
	 */
	private ArrayList colorList = new ArrayList();               // (已选择，不缺省)用户选择的颜色数组

	/**
	 * Empty means no preset; changedAttrToJSONObject checks this name against the preset manager.
	 */
	private String fillStyleName = "";
	
	public void setFillStyleName(String fillStyleName) {
		this.fillStyleName = fillStyleName;
	}
	
	public String getFillStyleName() {
		return this.fillStyleName;
	}

	/**
	 * 设置用户选择的颜色的方式
	 * @param colorStyle 颜色的方式
	 */
	public void setColorStyle(int colorStyle) {
		this.colorStyle = colorStyle;
	}

	/**
	 * 返回用户选择的颜色的方式
	 * @return 返回用户选择的颜色的方式
	 */
	public int getColorStyle() {
		return this.colorStyle;
	}

	/**
	 * 返回第index个颜色的颜色
	 * @param index 序号
	 * @return 颜色
	 */
	public Color getColorIndex(int index) {
		// The index wraps around the list, so with 3 colours index 4 gives element 1; with an
		// empty list a non-negative index throws from the modulo by zero, so callers must add
		// colours first.
		if (index >= 0) {
			return (Color)colorList.get(index % colorList.size());
		}	

		return Color.white;
	}

	public void clearColors() {
		this.colorList.clear();
	}

	public int getColorSize() {
		return this.colorList.size();
	}
	
	public boolean colorListIsEmpty() {
		return this.colorList.isEmpty();
	}

	/**
	 *添加填充颜色
	 * 
	 */
	public void addFillColor(Color c) {

		this.colorList.add(c);

	}

	/**
	 * Returns the live list itself, so changes made through it alter this style.
	 */
	public List getColorList() {
		return this.colorList;
	}

	/**
	 * 转换为json对象给js带值及一些js逻辑判断 
	 * @param repository 存储空间
	 * @return json对象
	 */
	@Override
	public JSONObject toJSONObject(Repository repository)
			throws JSONException {

		JSONObject jo = new JSONObject();

		jo.put("colorStyle", this.colorStyle);// 颜色类型

		// 选择颜色
		if (!colorList.isEmpty()) {
			JSONArray fillStyleArr = new JSONArray();
			for (int i = 0, size = colorList.size(); i < size; i++) {
				Color c = (Color) colorList.get(i);
				if (c != null) {
					fillStyleArr.put(StableUtils.javaColorToCSSColor(c));
				}
			}
			jo.put("colorList", fillStyleArr);
		}
		return jo;
	}
	
	/**
	 * 转换成 js 需要的对象，这个接口只转换用户修改过的属性
	 * @return json对象
	 * @throws JSONException
	 */
	public JSONObject changedAttrToJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("colorStyle", ChartUtils.getColorStyleString(colorStyle));
		// A known preset name takes precedence over this object's own colours, which are sent only
		// when no preset matches.
		if(ChartPreStyleServerManager.getInstance().containsName(fillStyleName)) {
			jsonObject.put("definedColors", ChartUtils.getDefinedColorsByName(fillStyleName));
		} else if(!colorList.isEmpty()) {
			JSONArray fillStyleArr = new JSONArray();
			for(int i = 0; i < colorList.size(); i++) {
				Color c = (Color)colorList.get(i);
				if(c != null) {
					fillStyleArr.put(StableUtils.javaColorToCSSColor(c));
				}
			}
			jsonObject.put("colorList", fillStyleArr);
		}
		
		return jsonObject;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Single-tag form: a start and end colour pair replaces the list and sets style 2
			// (gradient); if either colour is absent the list is emptied and the style falls back
			// to 0.
			if (tagName.equals("Attr")) {
				// 得到用户选择的渐变的起始终止颜色
				Color startColor = reader.getAttrAsColor("startColor", null);
				Color endColor = reader.getAttrAsColor("endColor", null);
				colorList.clear();
				setColorStyle(0);
				if (startColor != null && endColor != null) {
					// 加到定义的颜色数组中
					colorList.add(startColor);
					colorList.add(endColor);
					setColorStyle(2);
				}
			} else if (ComparatorUtils.equals("AFStyle", tagName)) {
				this.setColorStyle(reader.getAttrAsInt("colorStyle", 0));
			} else if (ComparatorUtils.equals("FillStyleName", tagName)){
				this.setFillStyleName(reader.getAttrAsString("fillStyleName", ""));
			}else if (ComparatorUtils.equals("ColorList", tagName)) {
				// Each OColor child is appended without clearing first, so reading into an object
				// that already has colours adds to them; a missing colvalue becomes white.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals(reader.getTagName(), "OColor")) 
						{
		                    Color c = reader.getAttrAsColor("colvalue", Color.white);
		                    AttrFillStyle.this.addFillColor(c);
		                 }
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("AFStyle").attr("colorStyle", this.colorStyle).end();
		writer.startTAG("FillStyleName").attr("fillStyleName", this.fillStyleName).end();
		if (!colorList.isEmpty()) {
			writer.startTAG("ColorList");
			for (int i = 0, size = this.colorList.size(); i < size; i++) {
				writer.startTAG("OColor");
				Color color = (Color) this.colorList.get(i);
				if (color != null) {
					// getRGB packs alpha with the RGB channels; a null colour is written as an
					// OColor without colvalue and reads back as white.
					writer.attr("colvalue", color.getRGB());
				}
				writer.end();
			}
			writer.end(); // ColorList
		}

		writer.end(); // AttrFillStyle
	}

	@Override
	public boolean equals(Object afs) {
		// Colours are compared as ordered lists, so the same colours in a different order make the
		// styles unequal.
		return (afs instanceof AttrFillStyle)
			&& ComparatorUtils.equals(this.colorList, ((AttrFillStyle) afs).colorList)
			&& ComparatorUtils.equals(this.fillStyleName, ((AttrFillStyle) afs).fillStyleName)
			&& (this.colorStyle == ((AttrFillStyle) afs).colorStyle);
	}

	@Override
	public String getConditionType() {
		return XML_TAG;
	}

	/**
	 * The copy gets its own colour list, so editing one style leaves the other as it is.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AttrFillStyle cloned = (AttrFillStyle) super.clone();
		cloned.colorList = new ArrayList(this.colorList);
		return cloned;
	}
}
