/*
 * Recalculates the cells of a result sheet after one cell changes, and returns the cells that were
 * affected. recalculateCertainCell first drops the edited cell's old dependencies. It then
 * evaluates a new formula through RecalRelationNameSpace, which records the cells the formula
 * reads and links each of them back to it, and stores the value. makeCellList then follows those
 * back-links transitively, clears the dependents' cached results and re-evaluates them through
 * ReCalculateNameSpace. That namespace turns range references into cell values and evaluates any
 * formula that has no result yet. Lists of cells being evaluated detect circular references and
 * raise DeathCycleException.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 结果页面计算时的辅助类
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {
	
	/**
	 * Looks up the relation stored for the coordinate in this sheet's relation map; a null
	 * coordinate or a missing entry gives null.
	 */
	public FormulaRelation getFormulaRelation(ColumnRow cr){
		if(cr == null){
			return null;
		}
		return (FormulaRelation)getRelationMap().get(cr);
	}
	
	/**
	 * Keys are ColumnRow coordinates and values are FormulaRelation objects, which
	 * RecalRelationNameSpace creates when first needed.
	 */
	protected abstract Map getRelationMap();
	
	protected abstract int getCurrentSheetIndex();
	
	protected abstract int getReportIndexBySheetName(String sheetName);
	
	protected abstract void dealWithValue4Recal(CellElement cca);
    public abstract SE  getSE();
	/**
	 * 重新计算某个cell的值, 并返回所有会引起改变的CellElement
	 * 
	 * @param cc       需要改变值的cell坐标
	 * @param value    需要给cell设定的的值
	 * @param defaults 用来执行计算的参数
	 * @return         会引起改变的所有cell
	 * @throws Exception
	 */
    public List recalculateCertainCell(ColumnRow cc, Object value, Map defaults) throws Exception {
		CellElement cca = getCellElement(cc.getColumn(), cc.getRow());
        FormulaRelation thisRelation = getFormulaRelation(cc);
		int sheetIndex = getCurrentSheetIndex();
        if (cca == null) {
			// 没有该cell, 设置值无任何意义
            return null;
        } else {
			if (cca.getValue() instanceof ResultFormula) {
				ResultFormula old_form = (ResultFormula)cca.getValue();
				// A formula with the same text, compared through its transfer content, leaves
				// nothing to recalculate, so null is returned rather than an empty list.
				if(value instanceof Formula && cellFormulaNotChange(old_form, (Formula) value)){
					return null;
				}
				// Before the formula is replaced, the cell is unlinked from every cell it used to
				// read, so later edits to those cells no longer reach it.
				refreshDependRelation(cca, thisRelation, sheetIndex);
			}
		}
		Calculator calculator = Calculator.createCalculator();
		calculator.setAttribute(FineBook.class, getBook());
		calculator.setAttribute(TableDataSource.class, getBook());
		// Parameters are pushed first and the recalculation namespace after it; both stay on this
		// calculator for the new value and for every dependent.
		calculator.pushNameSpace(ParameterMapNameSpace.create(defaults));
		List executing_cc_list = new ArrayList();
		ReCalculateNameSpace recalNS = new ReCalculateNameSpace(sheetIndex, executing_cc_list);
		calculator.pushNameSpace(recalNS);
		// newCalled is true only when the new value is a formula, and only then is the edited cell
		// appended to the returned list.
		boolean newCalled = dealWithNewValue(cca, value, sheetIndex, cc, calculator, executing_cc_list);
		return makeCellList(thisRelation, cca, executing_cc_list, calculator, newCalled, sheetIndex, recalNS);
    }
    
    /**
     * A new ResultFormula is compared by transfer content on both sides; any other formula has its
     * raw content compared with the old transfer content.
     */
    private boolean cellFormulaNotChange(ResultFormula oldFormula, Formula newFormula){
    	if(newFormula instanceof ResultFormula){
    		return ComparatorUtils.equals(oldFormula.getTransferContent(), ((ResultFormula)newFormula).getTransferContent());
    	}
    	return ComparatorUtils.equals(oldFormula.getTransferContent(), newFormula.getContent());
    }

    /**
     * 重新计算与某个cell相关的单元格值, 并返回所有会引起改变的CellElement
     *
     * @param cc           cell坐标
     * @param parameterMap 用来执行计算的参数
     * @return             会引起改变的所有cell
     * @throws Exception
     */
    public List fireCellValueChange(ColumnRow cc, Map parameterMap) throws Exception {
        CellElement cca = getCellElement(cc.getColumn(), cc.getRow());
        FormulaRelation thisRelation = getFormulaRelation(cc);
        int sheetIndex = getCurrentSheetIndex();

        // With newCalled false the changed cell itself is not added to the result, and cca is
        // never read in makeCellList.
        boolean newCalled = false;
		
		Calculator calculator = Calculator.createCalculator();
		calculator.setAttribute(FineBook.class, getBook());
		calculator.setAttribute(TableDataSource.class, getBook());
		calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
		List executing_cc_list = new ArrayList();
		ReCalculateNameSpace recalNS = new ReCalculateNameSpace(sheetIndex, executing_cc_list);
		calculator.pushNameSpace(recalNS);
		// makeCellList tracks cycles in its own empty list, while recalNS tracks them with
		// executing_cc_list.
		return makeCellList(thisRelation, cca, new ArrayList(), calculator, newCalled, sheetIndex, recalNS);
    }
    
    private void refreshDependRelation(CellElement cca, FormulaRelation thisRelation, int sheetIndex){
    	if(thisRelation != null){
			Set depSet = thisRelation.getDependRelation();
			if(depSet != null){
				RelationElem self = new RelationElem(sheetIndex, cca);
				for(Iterator dit = depSet.iterator(); dit.hasNext();){
					RelationElem re = (RelationElem)dit.next();
					ColumnRow cr = ColumnRow.valueOf(re.getCell().getColumn(), re.getCell().getRow());
					((WriteECReport)getBook().getReport(re.getSheetIndex())).getFormulaRelation(cr).removeLinkRelation(self);
				}
				// Once every read cell has dropped its link back, this cell's own dependency set
				// is emptied, so the next formula starts with no dependencies.
				thisRelation.removeAllDependRelation();
			}
		}
    }
    
    private boolean dealWithNewValue(CellElement cca, Object value, int sheetIndex,
                                     ColumnRow cc, Calculator calculator, List executing_cc_list) throws Exception {
    	boolean ret = false;
        if (value instanceof Formula) {
			// 赋值为一个表达式, 重新计算
            Formula form = (Formula)value;
			// Records each range the formula reads as a dependency of cc and links each read cell
			// back to cca, building the graph that makeCellList later follows.
			RecalRelationNameSpace relation = new RecalRelationNameSpace(sheetIndex, cc, cca);
			calculator.pushNameSpace(relation);
			// Marking the cell as executing makes a formula that reaches back to it through other
			// formulas raise DeathCycleException.
			executing_cc_list.add(cca);
			try{
				form.setResult(calculator.evalValue(form.getContent()));
			} finally {
				// The finally block removes the relation namespace even when evaluation fails, so
				// the later recalculation of dependents records no relations.
				calculator.removeNameSpace(relation);
			}
			executing_cc_list.remove(cca);
            ret = true;
        }
		
        // 处理old_value
        dealWithValue4Recal(cca);
		
		// 如果value是Attachment类型的，生成FRFile类型
		if(value instanceof Attachment) {
			Attachment attach = (Attachment) value;
		    value = new FRFile(attach.getType(), attach.getFilename(), attach.getBytes());
		}
        
		// For a formula, the object stored is the same Formula whose result was just set.
		cca.setValue(value);
		return ret;
    }
    
    private List makeCellList(FormulaRelation thisRelation, CellElement cca, List executing_cc_list,
    		                  Calculator calculator, boolean newCalled, int sheetIndex, ReCalculateNameSpace recalNS) throws Exception{
		List changed_list = new ArrayList();
		// All dependents are collected and their results cleared before any evaluation, so a
		// dependent that reads another dependent finds a null result and recomputes it instead of
		// using a stale value.
		clearFormulaResult(thisRelation, changed_list);
        ResultFormula old_form = null;
		// 重新计算changed_list
		int size = changed_list.size();
		for(int i = 0; i < size; i++){
			RelationElem re = (RelationElem)changed_list.get(i);
			CellElement cur_cca = re.getCell();
			old_form = null;
			if (cur_cca.getValue() instanceof ResultFormula) {
				old_form = (ResultFormula)cur_cca.getValue();
			}
			// A result that is already set was filled in an earlier iteration, when another
			// dependent read this cell through ReCalculateNameSpace, so the cell is not evaluated
			// twice.
			if(old_form != null && old_form.getResult() == null){
				if (executing_cc_list.contains(cur_cca)) {
					executing_cc_list.add(cur_cca);
					throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
				}
				executing_cc_list.add(cur_cca);
				// Unqualified references in the dependent's formula resolve against the
				// dependent's own sheet; the index is not reset afterwards.
				recalNS.cur_sheet_index = re.getSheetIndex();
				String formulaStr = old_form.getTransferContent();
				// The transfer content is preferred; an empty one or a bare "=" falls back to the
				// raw content.
				if (StringUtils.isEmpty(formulaStr) || ComparatorUtils.equals(formulaStr, "=")) {
					formulaStr = old_form.getContent();
				}
				old_form.setResult(calculator.evalValue(formulaStr));
				// 原值标记为非空
                if (cur_cca instanceof WriteCellElement) {
                    WriteCellElement wCell = (WriteCellElement) cur_cca;
                    // A cell whose original value was marked INIT_NULL is marked INIT_NOT_NULL
                    // once its formula has a result.
                    if (wCell.getOriValue() == Constants.INIT_NULL) {
                        wCell.setOriValue(Constants.INIT_NOT_NULL);
                    }
                }
				executing_cc_list.remove(cur_cca);
			}
		}
		
		// The edited cell goes last, after all of its dependents.
		if(newCalled){
			// 最后要把自己放入到变化的里面
			changed_list.add(new RelationElem(sheetIndex, cca));
		}
		
        return changed_list;
    }
	
	/**
	 * Depth-first over the back-links: if B1 reads A1 and C1 reads B1, starting from A1 adds B1,
	 * recurses into B1's relation and adds C1, giving [B1, C1]. The contains check keeps each cell
	 * once and stops recursion at cells already visited, so circular links end.
	 */
	private void clearFormulaResult(FormulaRelation thisRelation, List changed_list){
		if(thisRelation == null){
			return;
		}
		List temp_list = thisRelation.getLinkRelationAsList();
		if(temp_list != null){
			int temp_size = temp_list.size();
			for(int i = 0; i < temp_size; i++){
				RelationElem me = (RelationElem)temp_list.get(i);
				if(!changed_list.contains(me)){
					changed_list.add(me);
					CellElement cca = me.getCell();
					if(cca.getValue() instanceof ResultFormula){
						ResultFormula old_form = (ResultFormula)cca.getValue();
						old_form.setResult(null);
					}
					// A dependent may sit on another sheet, so its relation is fetched from the
					// report at the element's own sheet index.
					CalculatableReport ncReport = (CalculatableReport)getBook().getReport(me.getSheetIndex());
					FormulaRelation threadFr = ncReport.getFormulaRelation(ColumnRow.valueOf(cca.getColumn(), cca.getRow()));
					if(threadFr != null){
						clearFormulaResult(threadFr, changed_list);
					}
				}
			}
		}
	}

	/**
	 * Name lookup shared by both namespaces. cur_sheet_index is the sheet that unqualified
	 * references resolve against; anything not matched below yields null.
	 */
	private abstract class RelationNameSpace extends AbstractNameSpace {
		protected int cur_sheet_index;
		
		protected RelationNameSpace(int cur_sheet_index){
			this.cur_sheet_index = cur_sheet_index;
		}
		
		public Object getVariable(Object name, CalculatorProvider valProv) {
			if(name instanceof ColumnRowRange){
				return resolveCRR(cur_sheet_index, (ColumnRowRange)name,valProv);
			} if(name instanceof SheetIntervalLiteral) {
				SheetIntervalLiteral si = (SheetIntervalLiteral) name;
				if(si.getSheetAtom() instanceof ColumnRowRange) {
					// If the named sheet is not found, the method falls through and returns null.
					int sheetIndex = getReportIndexBySheetName(si.getSheetName());
					if(sheetIndex > -1) {
						return resolveCRR(sheetIndex, (ColumnRowRange)(si.getSheetAtom()), valProv);
					}
				}
			} else if(name instanceof DatasetFunctionCall){
				// 解析DatasetFunctionCall
				ECReport report = (ECReport)getBook().getReport(cur_sheet_index);
				//针对ElementCasePaper特殊处理，这个种页面不会经过Calculator，找se只能从getBook拿
				if(report instanceof CalculatableResWorkSheet){
					// The SE is reached through the book's report at the current sheet. A null
					// answer is retried with this namespace pushed onto the SE's calculator.
					SE se = ((CalculatableResWorkSheet)report).getSE();
					if(se != null) {
						SE.SEDataSetFunction callBack = se.new SEDataSetFunction();
						Object ret = callBack.resolveDatasetFunction((DatasetFunctionCall)name);
						return ret == null ? resolveWithCurrentSheet(se, callBack, name) : ret;
					}
				}
			}
			
			return null;
		}
		
		/**
		 * 把当前命名空间压入se的计算器后再解析DatasetFunctionCall,
		 * 使解析针对当前sheet进行
		 * @param se   参数及数据源管理容器
		 * @param c    数据集函数解析器
		 * @param name 待解析的DatasetFunctionCall
		 * @return     解析结果
		 */
		private Object resolveWithCurrentSheet(SE se, SE.SEDataSetFunction c, Object name){
			Calculator calculator = se.getCurrentCalculator();
			// Pushing this namespace lets the call's cell references resolve against this
			// namespace's sheet; it is removed after the call.
			calculator.pushNameSpace(this);
			Object ret = c.resolveDatasetFunction((DatasetFunctionCall)name);
			calculator.removeNameSpace(this);
			return ret;
		}

		protected abstract Object resolveCRR(int sheet_index, ColumnRowRange name, CalculatorProvider valProv);
	}

	/**
	 * 分析单元格间关系的计算命名空间.
	 */
	protected class RecalRelationNameSpace extends RelationNameSpace {
		private ColumnRow cur_cr;
		/**
		 * Looked up or created on the first range and then reused, so each instance records
		 * relations for one cell only.
		 */
		private FormulaRelation fr = null;
		private CellElement cur_ce;
		
		public RecalRelationNameSpace(int cur_sheet_index){
			super(cur_sheet_index);
		}
		
		private RecalRelationNameSpace(int cur_sheet_index, ColumnRow cur_cr, CellElement cur_ce){
			super(cur_sheet_index);
			this.cur_cr = cur_cr;
			this.cur_ce = cur_ce;
		}
		
		public void setCurCR(ColumnRow cur_cr){
			this.cur_cr = cur_cr;
		}
		
		public void setCurCE(CellElement cur_ce){
			this.cur_ce = cur_ce;
		}

		protected Object resolveCRR(int sheet_index, ColumnRowRange range, CalculatorProvider valProv) {
			if(range == null){
				return null;
			}
			if(fr == null){
				fr = getFormulaRelation(cur_cr);
				if(fr == null){
					fr = new FormulaRelation();
					getRelationMap().put(cur_cr, fr);
				}
			}
			// 解析引用关系
			int[] cr_offset = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(range);
			// Integer.MAX_VALUE in the first slot marks a range that gave no usable offsets, so
			// nothing is recorded.
			if(cr_offset[0] == Integer.MAX_VALUE){
				return null;
			}
			ECReport report = (ECReport)getBook().getReport(sheet_index);
			Iterator ci = report.intersect(cr_offset[0], cr_offset[1], cr_offset[2], cr_offset[3]);
			Map relationMap = ((CalculatableResWorkSheet)report).getRelationMap();
			while(ci.hasNext()){
				CellElement cell = (CellElement)ci.next();
				if(cell.isExist()){
					// Links in both directions: fr lists each cell that is read, and that cell's
					// relation, created in its own sheet's map when missing, links back to cur_ce.
					fr.addDependRelation(cell, sheet_index);
					ColumnRow cr = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
					FormulaRelation thisFr = (FormulaRelation)relationMap.get(cr);
					if(thisFr == null){
						thisFr = new FormulaRelation();
						relationMap.put(cr, thisFr);
					}
					thisFr.addLinkRelation(cur_ce, cur_sheet_index);
				}
			}
			// Always returns null, because this namespace only records relations and never
			// supplies values.
			return null;
		}
	}
	
	/**
	 * 重新计算相关单元格的计算命名空间
	 */
	private class ReCalculateNameSpace extends RelationNameSpace {
		/**
		 * Shared with the caller; it holds the cells whose formulas are being evaluated, in order.
		 */
		private List executing_cc_list;
		
		private ReCalculateNameSpace(int cur_sheet_index, List executing_cc_list){
			super(cur_sheet_index);
			this.executing_cc_list = executing_cc_list;
		}
        
		protected Object resolveCRR(int sheet_index, ColumnRowRange range, CalculatorProvider valProv) {
			if (range == null) {
                return null;
			}
			// 先解析引用关系
			int[] cr_offset = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(range);
			if (cr_offset[0] == Integer.MAX_VALUE) {
				return null;
			}
			ECReport report = (ECReport)getBook().getReport(sheet_index);
			Iterator ci = report.intersect(cr_offset[0], cr_offset[1], cr_offset[2], cr_offset[3]);
			List valueList = new ArrayList();
			resolveByCell(ci, valProv, sheet_index, valueList);

			Object result;
			// No existing cells gives Primitive.NULL, one cell gives its bare value, and three
			// cells give a three-element FArray. A single null value is also turned into
			// Primitive.NULL.
			if (valueList.isEmpty()) {
				result = Primitive.NULL;
			} else if(valueList.size() == 1) {
				result = valueList.get(0);
			} else {
				result = new FArray(valueList);
			}
			return result == null ? Primitive.NULL : result;
		}

        private void resolveByCell(Iterator ci, CalculatorProvider valProv, int sheet_index, List valueList) {
            Object value;
            while(ci.hasNext()){
				CellElement cca = (CellElement)ci.next();
				// a deleted record's cells are left out, as if empty
				if(cca.isExist() && !(cca instanceof WriteCellElement && ((WriteCellElement)cca).isDel())){
					value = cca.getValue();
					if(value instanceof ResultFormula){
						// 公式值时, 先看看是否有值
						ResultFormula pf = (ResultFormula)value;
						if(pf.getResult() == null){
							// 无值时, 要进行死循环判断
							if (executing_cc_list.contains(cca)) {
								executing_cc_list.add(cca);
								throw new DeathCycleException("Death cycle exists when calculate cells: " + executing_cc_list);
							}
							executing_cc_list.add(cca);
                            int old_sheet_index = cur_sheet_index;
							// The formula is evaluated against its own sheet so that its
							// unqualified references resolve there; the previous index is restored
							// afterwards.
							cur_sheet_index = sheet_index;
							try{
								pf.setResult(valProv.evalValue(pf.getTransferContent()));
							} catch(UtilEvalError e) {
								// An evaluation error is logged and rethrown as an unchecked
								// exception with the same message.
								FRContext.getLogger().error(e.getMessage(), e);
								throw new RuntimeException(e.getMessage());
							}
							executing_cc_list.remove(cca);
                            cur_sheet_index = old_sheet_index;
						}
						// A formula cell contributes its result; any other cell contributes its
						// raw value.
						valueList.add(pf.getResult());
					} else {
						valueList.add(value);
					}
				}
			}
        }
	}
}
