/*
 * Holds an ordered list of highlight actions under the condition inherited from AbstractHighlight,
 * and runs them all on a cell. Actions are added through addHighlightAction or read from
 * HighlightAction XML children. They are written back in the same order with their class name, and
 * each one is copied on clone. Dependency analysis and the dependence list combine the condition's
 * contribution with each action's.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

public class DefaultHighlight extends AbstractHighlight {

	/**
	 * Raw list whose elements are cast to HighlightAction on every read through
	 * getHighlightAction, so only such objects belong in it.
	 */
	private List highlightActionList = new ArrayList();

    
	/**
	 * 添加高亮动作
	 * 
	 * @param ha 高亮动作
	 */
	public void addHighlightAction(HighlightAction ha) {
		highlightActionList.add(ha);
	}

    
	/**
	 * 动作数量.
	 * 
	 * @return 数量
	 */
	public int actionCount() {
		return highlightActionList.size();
	}

    
	/**
	 * 返回高亮动作
	 * 
	 * @param i 高亮动作索引
	 * 
	 * @return 高亮动作
	 */
	public HighlightAction getHighlightAction(int i) {
		return (HighlightAction) highlightActionList.get(i);
	}

    
	/**
	 * 移除所有动作
	 */
	public void removeActions() {
		highlightActionList.clear();
	}

    
	/**
	 * 动态设置单元格显示属性
	 * 
	 * @param cellElement 单元格
	 * @param calculator 变量环境
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		int size = highlightActionList.size();
		for (int i = 0; i < size; i++) {
			// Actions run in list order on the same cell, so each one sees the cell as the earlier
			// ones left it.
			this.getHighlightAction(i).action(cellElement, calculator);
		}
	}

    
	

	/**
	 * 条件属性中条件和动作里面的依赖关系的分析
	 * @param ob 计算器提供者
	 * @param pox 表达式扩展工具
	 * @param cellColumnRow 单元格位置
	 */
	public void analyzeCorrelative(CalculatorProvider ob, ExTool pox, ColumnRow cellColumnRow) {

		// The inherited part handles the condition first. Each action then records its own
		// dependencies against the same cell position.
		super.analyzeCorrelative(ob, pox, cellColumnRow);

		int size = highlightActionList.size();
		for (int i = 0; i < size; i++) {
			this.getHighlightAction(i).analyzeCorrelative(ob, pox, cellColumnRow);
		}

	}

    
	/**
	 * 克隆
	 * 
	 * @return 复制的对象
	 * 
	 * @exception CloneNotSupportedException 不支持复制异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// The list reference from super.clone is replaced by a fresh list of cloned actions, so
		// the copy and this object do not share action objects.
		DefaultHighlight h = (DefaultHighlight) super.clone();
		List list = new ArrayList();
		int size = this.actionCount();
		for (int i = 0; i < size; i++) {
			list.add(this.getHighlightAction(i).clone());
		}
		h.highlightActionList = list;
		return h;
	}

    /**
     * 读
     * @param reader 读
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // readXML is called once per node, so each HighlightAction child appends one action. A
        // null result from the reader is dropped rather than added.
        if(reader.isChildNode() && "HighlightAction".equals(reader.getTagName())){
           HighlightAction ha =  ReportXMLUtils.readHighlightAction(reader);
           if(ha!=null){
           		this.addHighlightAction(ha);
           }
        }	
    }
    
    
    /**
     * 写
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        int size = this.actionCount();
        for (int i = 0; i < size; i++) {
            HighlightAction ha = this.getHighlightAction(i);
            // The fully qualified class name goes into the class attribute, and each action writes
            // its own content inside that element.
            writer.startTAG("HighlightAction").attr("class", ha.getClass().getName());
            ha.writeXML(writer);
            writer.end();
        }
    }
    
	public boolean equals(Object obj) {
	     if(obj instanceof DefaultHighlight){
	     	return super.equals(obj) 
	                    && ComparatorUtils.equals(this.highlightActionList, ((DefaultHighlight)obj).highlightActionList);
	     }
	     return false;
	}

	/**
	 * Returns the condition's entries followed by each action's, in order, keeping duplicates. For
	 * example, a condition giving [A1] and actions giving [A1, B2] and [] yield [A1, A1, B2]. A
	 * null condition contributes nothing.
	 */
	public String[] dependence(CalculatorProvider ob) {
		ArrayList list = new ArrayList();
		if(this.getCondition()!=null){
			list.addAll(Arrays.asList(this.getCondition().dependence(ob)));
		}
        int size = this.actionCount();
        for (int i = 0; i < size; i++) {
        	list.addAll(Arrays.asList(this.getHighlightAction(i).dependence(ob)));           
        }

		return (String[])list.toArray(new String[list.size()]);
	}
}
