/*
 * Base for chart painters that keep a list of chart entries and a selected position into it. The
 * selection is clamped when read, stored in a LayoutAttr XML element, and counted in cloning and
 * equality alongside the list.
 */
package com.fr.chart.chartglyph;

import com.fr.base.AbstractPainter;
import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象图表绘制器
 *
 */
public abstract class AbstractChartPainter extends AbstractPainter {
	private static final long serialVersionUID = -3903716633428879679L;

	/**
	 * Protected so that subclasses can add entries. getGlyphCount treats a null list as empty.
	 */
	protected List nameObjectList = new ArrayList();  //存NameObject

	private int selectedIndex; //选择的类型

	public AbstractChartPainter() {

    }
	/**
	 * 设置选择的索引
	 *
	 */

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	/**
	 * 选择的索引,限定在已有Chart的范围内
	 */

	public int getSelectedIndex() {
		// Clamps to the valid range. With 3 entries, a stored 5 gives min(5, 2) = 2 and a stored
		// -1 gives 0. With no entries it returns -1.
		return Math.min(Math.max(0, selectedIndex), getGlyphCount() - 1);
	}

	/**
	 *  返回图标里面含有的Chart数量
	 * */
	public int getGlyphCount() {
		return this.nameObjectList == null ? 0 : this.nameObjectList.size();
	}

	/**
	 *  移除列表
	 * */
	public void removeAllNameObject() {
		this.nameObjectList.clear();
	}

	/**
	 *  移除index
	 *  */
	public void removeNameObject(int index) {
		// Indexes outside the list are silently ignored.
		if(index >= 0 && nameObjectList.size() > index)
			this.nameObjectList.remove(index);
	}

	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagname = reader.getTagName();
			if ("LayoutAttr".equals(tagname)) {
				// A missing or blank attribute keeps the current selection.
				String indexStr = reader.getAttrAsString("selectedIndex", null);
				if (StringUtils.isNotBlank(indexStr)) {
					setSelectedIndex((Utils.string2Number(indexStr).intValue()));
				}
			}
		}
	}

	/**
	 * 写XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Writes the raw stored value, not the clamped one, so an out-of-range index round-trips
		// unchanged.
		writer.startTAG("LayoutAttr").attr("selectedIndex", selectedIndex).end();
	}

	/**
	 * 克隆
	 * */
	public Object clone() throws CloneNotSupportedException {
		AbstractChartPainter abstractChartPainter = (AbstractChartPainter) super.clone();
		// Gives the copy its own list, filled with a BaseUtils.cloneObject copy of each element,
		// so edits to one painter's list do not reach the other.
		abstractChartPainter.nameObjectList = new ArrayList();
		if(!nameObjectList.isEmpty()){
			for(int i = 0; i < nameObjectList.size(); i++){
				abstractChartPainter.nameObjectList.add(BaseUtils.cloneObject(nameObjectList.get(i)));
			}
		}
		return abstractChartPainter;
	}

	/**
	 * 比较是否相同
	 * */
	public boolean equals(Object obj) {
		// Compares the raw index, so painters whose indexes clamp to the same position can still
		// be unequal.
		return obj instanceof AbstractChartPainter
				&& ComparatorUtils.equals(((AbstractChartPainter) obj).nameObjectList, this.nameObjectList)
				&& ((AbstractChartPainter) obj).selectedIndex == selectedIndex;
	}

}
