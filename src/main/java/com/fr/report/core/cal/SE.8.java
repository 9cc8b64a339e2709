package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TemplateUtils;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalObj;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportHFProvider;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

  /**
   * Executor.
   *
   */
  public class SE extends SheetExecutor {
    //工具执行类
    private ExTool ex_tool = new ExToolExecutor(this);
    //模板行列数
    private int rowCount;
    private int columnCount;
    //浮动内容区域最大行列值
    private int row_count_with_floatelem;
    private int col_count_with_floatelem;
    
	/**
	 * Box二维矩阵的CellCase。
	 */
	public final class Box2DCase implements CellCase {
		//以下这两个数组来表示box的流动用的。
    	int[] oi_rows;
    	int[] oi_columns;
    	
		/**
		 * 按行列存放框，一个框占用其跨越的所有格子。o(1)
		 */
		private BoxCE[][] boxs2D;
		
		/**
		 * 返回格子。
		 * @param column 列号。
		 * @param row 行号。
		 * @return 单（包括形）。
		 */
		public Cell get(int column, int row) {
			// Out of range gives null. Every cell a box covers returns the same BoxCE.
			if(column < 0 || column >= this.oi_columns.length || row < 0 || row >= this.oi_rows.length)
				return null;

			return this.boxs2D[row][column];
		}
		
		
		/**
		 * 在矩阵上钉住框。
		 * 框的左上角定矩阵的RC,框的行列跨度决定占用矩阵的行列。
		 */
		private void __nailBox(BoxCE box) {
			for(int i = 0; i < box.getRowSpan(); i++) {
				for(int j = 0; j < box.getColumnSpan(); j++) {
					// The matrix must already hold the whole span. A box reaching past its edge
					// throws ArrayIndexOutOfBoundsException.
					this.boxs2D[box.getRow() + i][box.getColumn() + j] = box;
				}
			}
		}


		/**
		 * 增加一个框进矩阵。
		 * 框的左上角定矩阵的RC，框的行列跨度决定占用矩阵的行列。
		 */
		public void add(Cell cell, boolean remove_cells) {
			if(cell == null) {
				return;
			}
			
			if((cell instanceof BoxCE) == false) {
				throw new UnsupportedOperationException();
			}

			BoxCE box = (BoxCE)cell;
			
			int row = box.getRow();
			int row_span = box.getRowSpan();
			int column = box.getColumn();
			int column_span = box.getColumnSpan();
			
			// A box with a negative position or a non-positive span is silently ignored.
			if(row < 0 || row_span <= 0 || column < 0 || column_span <= 0){
				return;
			}
			
			//remove_cells 为 true 时先删除被覆盖的框。
			if(remove_cells) {
				for(int i = 0; i < row_span; i++) {
					for(int j = 0; j < column_span; j++) {
						// This removes every box touching the new area, including the parts of
						// those boxes that lie outside it.
						removeCell(column + j, row + i);
					}
				}
			}
			__nailBox(box);
		}
		
		

		/**
		 * 删除一个框格。o(row_span*column_span)
		 * @param column 列号。
		 * @param row 行号。
		 * @return 被删除的框
		 */
		public Cell removeCell(int column, int row) {
			// getBox takes the row first, the reverse of this method's parameters.
			BoxCE wc = getBox(row, column);
			if(wc == null)
				return null;

			__removeBoxCell(wc);

			return wc;
		}


		/**
		 * 删除一个框。o(row_span*column_span)
		 * @param box The box to be removed.
		 */
		private void __removeBoxCell(BoxCE box) {
			int end_row = box.getRow() + box.getRowSpan();
			int end_col = box.getColumn() + box.getColumnSpan();

			for(int row = box.getRow(); row < end_row; row++) {
				for(int col = box.getColumn(); col < end_col; col++) {
					// Only cells still holding this box are cleared. A box nailed later over part
					// of it keeps its cells.
					if(this.boxs2D[row][col] == box) {
						this.boxs2D[row][col] = null;
					}
				}
			}
		}


		//以下方法未实现。
		/**
		 * 清空框格。
		 */
		public void clear() {
			throw new UnsupportedOperationException();
		}


		/**
		 * 在指定位置插入一行。
		 * @param row 行号。
		 */
		public void insertRow(int row) {
			throw new UnsupportedOperationException();
		}

		  
		/**
		 * 在指定位置删除一行。
		 * @param row 行号。
		 */
		public int removeRow(int row) { 
			throw new UnsupportedOperationException();
		}


		/**
		 * 在指定位置插入一列。
		 * @param col 列号。
		 */
		public void insertColumn(int col) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 在指定位置删除一列.
		 * @param column 列号
		 */
		public int removeColumn(int column){
			throw new UnsupportedOperationException();
		}

		/**
		 * 返回框格的迭代器。
		 * 按行从上到下、行内从左到右遍历。
		 * @return 所有框格的迭代器。
		 */
		public Iterator cellIterator() {
			return new CellIterator();
		}
		
		
		/**
		 * 返回指定区域的迭代器。
		 */
		public Iterator intersect(int column, int row, int column_span, int row_span){
			return new IntersectIterator(column, row, column_span, row_span);
		}
    	


		public void toCache(int column, int row, boolean returnVal) {
		}
		
		

		public void releaseCache() {
		}
		
		
		/**
		 * 返回列格子的迭代器。
		 */
		public Iterator getColumn(int column){
			return new ColumnIterator(column);
		}
		
		
		/**
		 * 返回行格子的迭代器。
		 */
		public Iterator getRow(int row){
			return new RowIterator(row);
		}
		
		
		/**
		 * 返回Cell列数。
		 * @return Cell列数。
		 */
	    public int getColumnCount() {
	    	return this.oi_columns.length;
	    }
		/**
		 * 返回Cell行数。
		 * @return Cell行数。
		 */
	    public int getRowCount() {
	    	return this.oi_rows.length;
	    }
		
		
		
		public int[] get_oi_rows(){
			return this.oi_rows;
		}
		
		public int[] get_oi_columns(){
			return this.oi_columns;
		}
		
		
		public int get_oi_row(int row){
			if(row < this.oi_rows.length && row >= 0){
				return this.oi_rows[row];
			}
			// -1 marks an index outside the expanded range.
			return -1;
		}
		
		
		public int get_oi_column(int col){
			if(col < this.oi_columns.length && col >= 0){
				return this.oi_columns[col];
			}
			return -1;
		}

		/**
		 * 由原始行列号求出展开后的行列号；超出模板行列数的部分按浮动元素区域顺延。
		 * first 为 true 时取第一个匹配位置，否则取最后一个。
		 */
		private int __fresh_index(int old_index, boolean first, int[] oi_indexes, int count, int count_with_floatelem) {
			if(old_index < 0) {
				return old_index;
			}
			int fresh = old_index;
			int length = oi_indexes.length;
			// The search starts at old_index, so an expanded position smaller than the original
			// index is never matched. With no match at all, old_index is returned unchanged.
			for(int i = old_index; i < length; i++) {
				if(oi_indexes[i] == old_index) {
					fresh = i;
					if(first) {
						break;
					}
				}
			}
			// Indexes at or past the template count live in the float-element area. They continue
			// one per index after the last expanded entry. Example: oi_indexes {0,1,1,2}, count 3,
			// count_with_floatelem 5, old_index 4: oi counts 3, 4, so the result is 4 + 1 = 5.
			if(oi_indexes.length > 0 && old_index >= count) {
				int oi = oi_indexes[oi_indexes.length - 1];
				for(int i = 0; i < count_with_floatelem - count; i++) {
					if(++oi == old_index) {
						fresh = oi_indexes.length + i;
						if(first) {
							return fresh;
						}
					}
				}
			}
			return fresh;
		}

		int fresh_row_index(int row, boolean first) {
			// rowCount and row_count_with_floatelem belong to the enclosing SE.
			return __fresh_index(row, first, oi_rows, rowCount, row_count_with_floatelem);
		}

		int fresh_column_index(int column, boolean first) {
			return __fresh_index(column, first, oi_columns, columnCount, col_count_with_floatelem);
		}

		private class ColumnIterator implements Iterator {
			private int columnIndex;
			private int current_row = -1;
			private int next_row = 0;
			private CellElement next;
			
			ColumnIterator(int columnIndex) {
				this.columnIndex = columnIndex;
				
				findNext();
			}

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ret = this.next;
				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(this.columnIndex, this.current_row);
			}

			private void findNext() {
				while (this.next_row < Box2DCase.this.boxs2D.length) {
					// columnIndex is not bounds-checked; it must be within the width of each row.
					BoxCE ce = Box2DCase.this.boxs2D[this.next_row][this.columnIndex];
					this.current_row = this.next_row;
					this.next_row++;
					// A box is yielded only in the row where it starts, so a spanning box appears
					// once in this column.
					if ((ce != null) && (ce.getColumn() == this.columnIndex) && (ce.getRow() == this.current_row)) {
						this.next = ce;

						return;
					}
				}

				this.next = null;
			}
		}

		private class RowIterator implements Iterator {
			private int rowIndex;
			int current_column = -1;
			int next_column = 0;
			CellElement next;
			
			public RowIterator(int rowIndex) {
				this.rowIndex = rowIndex;

				findNext();
			}

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}

				CellElement ret = this.next;

				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(this.current_column, this.rowIndex);
			}

			private void findNext() {
				if ((this.rowIndex < 0) || (this.rowIndex >= Box2DCase.this.boxs2D.length)) {
					this.next = null;
					return;
				}
				while (this.next_column < Box2DCase.this.boxs2D[this.rowIndex].length) {
					BoxCE ce = Box2DCase.this.boxs2D[this.rowIndex][this.next_column];
					this.current_column = this.next_column;
					this.next_column++;
					// A box is yielded only in the column where it starts, so a spanning box
					// appears once in this row.
					if ((ce != null) && (ce.getColumn() == this.current_column) && (ce.getRow() == this.rowIndex)) {
						this.next = ce;

						return;
					}
				}

				this.next = null;
			}
		}
		
		/**
		 * 以CellIterator为参照，只返回与指定区域相交的Cell.
		 */
		private class IntersectIterator extends AbstractCaseIterator {
			private int columnFrom;
			private int columnTo;
			private int rowFrom;
			private int rowTo;
			
			private IntersectIterator(int column_from, int row_from, int column_span, int row_span){
				columnFrom = Math.max(column_from, 0);
				// The bounds are clamped to the matrix. A zero or negative span leaves the upper
				// bound below the lower one, so nothing is returned.
				columnTo = Math.min(column_from + column_span - 1, oi_columns.length - 1);
				rowFrom = Math.max(row_from, 0);
				rowTo = Math.min(row_from + row_span - 1, oi_rows.length - 1);

				thisrow = -1;
				thiscol = -1;
				nextrow = rowFrom;
				// findNext always starts at nextcol + 1, so this starts the scan on columnFrom.
				nextcol = columnFrom - 1;			
				findNext();
			}
			
			protected void findNext(){
				int col = nextcol + 1;
				
				for (int row = nextrow; (row <= rowTo && boxs2D.length > row); row++) {
					for(; col <= columnTo; col ++){
						BoxCE ce = boxs2D[row][col];
						if (ce != null) {
							int cmin = Math.max(ce.getColumn(), columnFrom);
							int rmin = Math.max(ce.getRow(), rowFrom);
							int cmax = Math.min((ce.getColumn() + ce.getColumnSpan()), columnTo + 1);
							int rmax = Math.min((ce.getRow() + ce.getRowSpan()), rowTo + 1);
							// A box is returned once, at the first cell it covers inside the
							// region. Example: region columns 2..4, box at column 1 with span 3
							// gives cmin 2, so it is returned when col is 2.
							if ((cmax > cmin) && (rmax > rmin) 
									&&cmin == col && rmin == row) {
								nextrow = row;
								nextcol = col;
								
								next = ce;
								return;
							}
						}
					} 
					// Rows after the first restart at columnFrom, not at column 0.
					col = columnFrom;
				}

				next = null;
			}
		}
		
		

		private class CellIterator extends AbstractCaseIterator {
			public CellIterator() {
				findNext();
			}

			protected void findNext() {
				int col = nextcol + 1;
				for (int row = nextrow; row < boxs2D.length; row ++) {
					for(; col < boxs2D[row].length; col ++){
						BoxCE ce = boxs2D[row][col];
						// Only the top-left cell yields a box, so a box spanning several cells is
						// returned once.
						if ((ce != null) && (ce.getColumn() == col) && (ce.getRow() == row)) {
							nextrow = row;
							nextcol = col;
							next = ce;

							return;
						}
					}
					col = 0;
				}

				next = null;
			}
		}
		
		private abstract class AbstractCaseIterator implements Iterator {
			int thisrow = -1;
			int thiscol = -1;
			int nextrow = 0;
			int nextcol = -1;
			CellElement next = null;

			protected abstract void findNext();

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ret = this.next;
				// These are captured before findNext moves nextrow/nextcol, so remove() deletes
				// the box that was just returned.
				thiscol = nextcol;
				thisrow = nextrow;
				
				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(thiscol, thisrow);
			}
		}
		
		
		
		/**
		 * 克隆Box2DCase｡
		 * @return 克隆的Box2DCase｡
		 */
		public Object clone() throws CloneNotSupportedException {
			// super.clone copies references, so the clone shares the oi_rows and oi_columns arrays
			// with this case.
			Box2DCase box_2d_case = (Box2DCase)super.clone();
			
			box_2d_case.boxs2D = new BoxCE[this.oi_rows.length][this.oi_columns.length];
			
			for(int row =0; row < box_2d_case.boxs2D.length; row++) {
			    for(int col = 0; col < box_2d_case.boxs2D[row].length; col++) {
					if(this.boxs2D[row][col] != null) {
						box_2d_case.boxs2D[row][col] = (BoxCE)this.boxs2D[row][col].clone();
					}
			    }
			}
			
			return box_2d_case;
		}
		

		public void recalculate() {
		}
		
		/** 格式化页眉页脚
		 * @param report 报表
		 * @param ownCaculator 是否使用独立的计算器
		 */
		private void dealWithHeaderFooter(Report report, boolean ownCaculator) {
		    if (report == null) {
		        return;
		    }
		    // Header and footer slots 0 through 4, five of each.
		    for (int ld = 0; ld <= 4; ld++) {
		    	dealWithReportHF(report.getHeader(ld), ownCaculator);
		    	dealWithReportHF(report.getFooter(ld), ownCaculator);
			}
			
		}
		
		//对于一个ReportHFProvider 按顺序处理其中所有的公式类型元素
		private void dealWithReportHF(ReportHFProvider hf, boolean ownCaculator) {
		    if (hf == null) {
		        return;
		    }
		   
		    // Lists are rewritten in place. Non-formula elements keep their position.
		    for (int i = 0; i < hf.getLeftList().size(); i++) {
		        HFElement ele = (HFElement)hf.getLeftList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getLeftList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		    for (int i = 0; i < hf.getCenterList().size(); i++) {
		        HFElement ele = (HFElement)hf.getCenterList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getCenterList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		    for (int i = 0; i < hf.getRightList().size(); i++) {
		        HFElement ele = (HFElement)hf.getRightList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getRightList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		}
		    
	    //处理公式类型 页眉页脚
		private HFElement dealWithFormulaHFElement(FormulaHFElement ele, boolean ownCaculator) {
		    if (ele == null) {
		    	return null;
			}
		    	
		    String formula = Formula.getPureFormulaContent(ele.getFormulaContent());
		    Calculator cal = null;
		    if (ownCaculator) {
		    	// A separate calculator sees only the parameter map, not the state of the shared
		    	// calculator.
		    	cal = Calculator.createCalculator();//独立的计算器
		    	cal.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));//传入参数map
		    } else {
		        cal = calculator;
		    }
		    // If evaluation fails, the result stays "" and the element's text becomes empty.
		    Object result = "";
		    try {
		        //根据页眉页脚中公式计算结果的不同，构造 FormulaHFElement
		        result = cal.evalValue(formula);
		    } catch (UtilEvalError e) {
		    	String logMessage = "error happens at calculating Report Header" 
		    		+ "\nformula expression is " + formula
		            + "\nerror message is " + e.getMessage();
		        FRContext.getLogger().error(logMessage, e);
		    }
		
		    // An image result replaces the element. Any other result is written into the same
		    // element, which is returned.
		    if (result instanceof Image) {
		        return new ImageHFElement((Image)result);
		    } else {
		    	ele.setText(result.toString());
		    	return ele;
		    }
		}
		
		
		/**
		 * 按工作表属性的方向分页。
		 * @param psws 工作报表。
		 * @param wsheet_attr 工作表属性。
		 * @return 结果工作报表。
		 */
		private PageRWorkSheet makeColumnBreak(PageRWorkSheet psws, WorkSheetAttr wsheet_attr){
			// Direction 0 breaks by rows and 1 by columns. Any other value returns the sheet
			// unchanged.
			if(wsheet_attr.getDirection() == 0){
				return ROW_HELPER.__break(psws, wsheet_attr, this);
			} else if (wsheet_attr.getDirection() == 1) {
				return COL_HELPER.__break(psws, wsheet_attr, this);
			}
			
			return psws;
		}
	    
		private void box2CellElement(BoxCE box, Actor actor) {
			TemplateCellElement wb = (TemplateCellElement)box.getBeFrom().get_ce_from();

	        int r_span = wb.getRowSpan();
	        int c_span  = wb.getColumnSpan();
	        
			// Box positions are expanded indexes. oi_rows and oi_columns map them back to template
			// indexes, which the extend helpers work on.
			int row = oi_rows[box.getRow()];
			int col = oi_columns[box.getColumn()];
			
			// Last covered template index. Example: row 3 with span 2 gives 4.
			int r_end = row + r_span - 1;
			int c_end = col + c_span - 1;
			
			 //处理扩展效果
	        byte expand = wb.getCellExpandAttr().getExtendable();
	        if (CellExpandAttr.verticalExtendable(expand)) {
	        	r_span = ROW_HELPER.resizeSpanByExtendable(box, this, row, r_end);
	        }
	        if (CellExpandAttr.horizontalExtendable(expand)) {
	        	c_span = COL_HELPER.resizeSpanByExtendable(box, this, col, c_end);
	        }
	        box.setColumnSpan(c_span);
	        box.setRowSpan(r_span);

	        for(int i = 1; i < r_span; i++) {
	        	for(int j = 1; j < c_span; j++) {
	        		this.boxs2D[i + box.getRow()][j + box.getColumn()] = box;
	        	}
	        }
	        
	        ((Cell) box).setStyle(wb.getStyle());

	        // Only AbstractCellElement carries optional attributes to copy.
	        if(wb instanceof AbstractCellElement) {
	            dealWithOptionAttribute((AbstractCellElement) wb, box, actor);
	        }
	        
            Object value = box.getValue();
            if (value instanceof Formula) {
                Object template_formula = box.getBoxValueFormula();
                if(template_formula instanceof Formula) {
                    Formula template_formula_value = (Formula)template_formula;
                    Formula value_formula = (Formula)value;

                    //结果为分页标记时，转为分页计算对象
                    if(value_formula.getResult() == PageCalObj.MARK) {
                        box.setValue(this.getPageCalTransferContent(box.getColumn(), box.getRow(),
                                (template_formula_value).getContent()));
                    }
                    //需要保留公式时，交由Actor建立关联
                    else if(template_formula_value.isReserveInResult()
    	                    || (actor.considerBuildRelation() && template_formula_value.isReserveOnWriteOrAnaly())) {
                        // Reserved formulas keep the Formula object and are linked through the
                        // actor. All others are replaced by their result.
                        actor.buildRelation(ex_tool, calculator, value_formula, template_formula_value, box);
                    } else{
                        box.setValue(value_formula.getResult());
                    }
                }
            }
	        
		}
		
		private void dealWithOptionAttribute(AbstractCellElement abE, BoxCE box, Actor actor) {
	        OptionalAttribute wba = abE.getOptionalAttributes();
	        //不是空属性时才需要复制处理。
	        if(wba != SharedOptionalAttribute.EMPTY_ATTR) {
	            try {
					// The attributes are copied before any put, so the template's attributes are
					// not changed per box.
					wba = actor.cloneOptionalAttribute(wba);//全部实例化一个。
				
		            CellElementAttribute hyper_cls = actor.createHyperCellAttr();
		            CellElementAttribute cgui_cls = actor.createCellGUIAttr();
		            CellElementAttribute wgt_cls = actor.createWidgetAttr();
		            
		            //widget这个属性必须复制一份.
		            if(wgt_cls != null) {
		                Widget wgt = (Widget)wba.get(wgt_cls);
		                if(wgt != null) {
		                    // Each put goes after ensureNotShared, so a SharedOptionalAttribute is
		                    // never written to.
		                    wba = ensureNotShared(wba);
		                    wba.put(wgt_cls, wgt.clone());
		                }
		            }
		            
		            
		            NameJavaScriptGroup njs = (NameJavaScriptGroup)wba.get(hyper_cls);
		            if(njs != null) {
		                wba = ensureNotShared(wba);
		                // The group is cloned before analyzeCorrelative binds it to this box's
		                // position, so the template group stays unbound.
		                njs = (NameJavaScriptGroup)njs.clone();
		                njs.analyzeCorrelative(calculator, ex_tool, ColumnRow.valueOf(box.getColumn(), box.getRow()));
		                wba.put(hyper_cls, njs);
		            }
		            CellGUIAttr c_attr = (CellGUIAttr)wba.get(cgui_cls);
		            // A copy is made only when a tooltip or file name is set. Only the tooltip is
		            // rendered through the calculator.
		            if (c_attr != null && (StringUtils.isNotEmpty(c_attr.getTooltipText()) || StringUtils.isNotEmpty(c_attr.getFileName()))) {
		                wba = ensureNotShared(wba);
		                c_attr = (CellGUIAttr)c_attr.clone();
		                if (StringUtils.isNotEmpty(c_attr.getTooltipText())) {
		                	c_attr.setTooltipText(TemplateUtils.renderTpl(calculator, c_attr.getTooltipText()));
		                }
		                wba.put(cgui_cls, c_attr);
		            }
		            box.setOptionalAttributes(wba);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
	        }
		}
		
		
		//确保非SharedOptionalAttribute.
		private OptionalAttribute ensureNotShared(OptionalAttribute wba){
			if(wba instanceof SharedOptionalAttribute) {
				wba = ((SharedOptionalAttribute)wba).copyToNewOptionalAttribute();
            }
			return wba;
		}
		
		
		//返回分页计算对象，公式内容去掉开头的等号后计算。
		private PageCalObj getPageCalTransferContent(int col, int row, String formulaContent) {
		   // substring(1) drops the leading '='. Empty content would throw
		   // StringIndexOutOfBoundsException.
		   return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(col, row), formulaContent.substring(1)));
		}
		
	
		//执行条件属性
		private void postfix(BoxCE box){
			HighlightGroup hey_words = box.getBeFrom().get_ce_from().getHighlightGroup();
			if(hey_words == null){
				return;
			}
			ColumnRow rc = ColumnRow.valueOf(box.getColumn(), box.getRow());
			// The position is set before execute so the highlight conditions are evaluated for
			// this box. It stays set afterwards.
			calculator.setAttribute(ColumnRow.class, rc);
			hey_words.execute(box, calculator);
		}
		
		
		/**
		 * The write order must match readObject: rows, columns, then the matrix.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException{
			out.writeObject(this.oi_rows);
			out.writeObject(this.oi_columns);
			out.writeObject(this.boxs2D);
		}
		
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
			this.oi_rows = (int[])in.readObject();
			this.oi_columns = (int[])in.readObject();
			this.boxs2D = (BoxCE[][])in.readObject();
		}
	}
}
