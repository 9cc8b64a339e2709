/*
 * Applies a style change from a conditional highlight to one cell, or to every cell in that cell's
 * row or column, depending on a stored scope. action picks the target cells and passes each one to
 * applyStyle. applyStyle replaces the cell's style with whatever the subclass's modStyle returns
 * for it. When choosing cells, a PageRWorkSheet found through the calculator is preferred over the
 * ElementCase attribute. The scope is saved as an optional Scope XML child and is part of equals.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.layer.LayerSheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 抽象的改变样式的条件属性动作. 包括当前单元格, 整行整列.<br>
 * 保持作用域的范围.
 */
public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction {

	/**
	 * Scope code: 1 targets the whole row, 2 the whole column, and 0 or any other value only the
	 * cell itself. 0 is also the value readXML falls back to and the one writeXML leaves out.
	 */
	private int scope = 0;

	public AbstractStyleHighlightAction() {

	}

	public AbstractStyleHighlightAction(int scope) {
		this.scope = scope;
	}

	public int getScope() {
		return this.scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	/**
	 * 动态设置单元格显示属性
	 * 
	 * @param cellElement 单元格
	 * @param calculator 变量环境
	 */
	public void action(CellElement cellElement, Calculator calculator) {
		if (cellElement == null) {
			return;
		}
		ElementCase ec = (ElementCase) calculator.getAttribute(ElementCase.class);
		
		PageRWorkSheet prws = getPageRWorkSheet(calculator);
		switch (scope) {
		case 1: // 整行
			// When neither a sheet nor an element case is available, the row case styles nothing,
			// not even the triggering cell. The column case below behaves the same way.
			if (ec == null && prws == null) {
				break;
			}

			int row = cellElement.getRow();
			// The page sheet wins when both sources are present. For example, for a cell in row 3,
			// every cell the chosen source yields for row 3 is restyled, including the triggering
			// cell.
			Iterator rowIt = prws == null ? ec.getRow(row) : prws.getRow(row);
			while (rowIt.hasNext()) {
				CellElement ce = (CellElement) rowIt.next();
				applyStyle(ce);
			}
			break;
		case 2: // 整列
			if (ec == null && prws == null) {
				break;
			}

			int col = cellElement.getColumn();
			Iterator colIt = prws == null ? ec.getColumn(col) : prws.getColumn(col);
			while (colIt.hasNext()) {
				CellElement ce = (CellElement) colIt.next();
				applyStyle(ce);
			}
			break;
		default:
			applyStyle(cellElement);
		}
	}
	
	private PageRWorkSheet getPageRWorkSheet(Calculator calculator) {
        // A PageRWorkSheet is used only when the layer-type flag attribute is set on the
        // calculator and its Report attribute is of that type. Every other case returns null, so
        // action falls back to the ElementCase.
        Object layerTypeFlag = calculator.getAttribute(LayerSheetExecutor.LAYERTYPEFLAG);
        if(layerTypeFlag == null) {
            return null;
        }
        Report report = (Report)calculator.getAttribute(Report.class);
        if(report == null) {
            return null;
        }
        if(report instanceof PageRWorkSheet) {
            return (PageRWorkSheet)report;
        }

        return null;
    }
	
	/**
	 * 把样式套用在传入的单元格上
	 * 
	 * @param cellElement 单元格
	 */
	private void applyStyle(CellElement cellElement) {
		if (cellElement == null) {
			return;
		}
		Style cellStyle = cellElement.getStyle();
		// The subclass receives the current style and its result is stored back. Any merging with
		// the old style is therefore up to modStyle.
		cellElement.setStyle(this.modStyle(cellElement.getStyle()));
	}

	/**
	 * 修改样式
	 * 
	 * @param style 样式
	 * 
	 * @return 修改后样式
	 */
	protected abstract Style modStyle(Style style);

	public boolean equals(Object obj) {
		if (obj instanceof AbstractStyleHighlightAction) {
			// Two actions are equal only if the inherited comparison holds and their scope codes
			// match.
			return super.equals(obj) && (this.scope == ((AbstractStyleHighlightAction) obj).scope);
		}
		return false;
	}

	/**
	 * 从reader中读取作用域属性.
	 * 
	 * @param reader XMLable读取器
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Scope".equals(reader.getTagName())) {
				this.setScope(reader.getAttrAsInt("val", 0));
			}
		}
	}

	/**
	 * 输出该属性.
	 * 
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Scope 0 writes nothing, and readXML restores it because its default for a missing val is
		// 0.
		if (this.getScope() != 0) {
			writer.startTAG("Scope").attr("val", this.getScope()).end();
		}
	}

}
