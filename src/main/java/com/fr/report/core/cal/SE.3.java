package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.core.KV;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SE extends SheetExecutor {

	private BoxFactory boxFactory;        
	private static final Object PE_CC_LIST;
	private static final Object BE_CC_ROWS_MAP;
    
    /**
     * Finds the result set of the data source named templateDSName by walking up from be through
     * its left and up parents, in mutual recursion with cc_ce_source_resultset. If only one side
     * finds it, that side wins. If both do, expand direction 0 picks left and 1 picks up. Any
     * other direction, or no expand attribute, gives null.
     */
    private DataModel cc_be_source_resultset(BE be, String templateDSName){
    	if (be == null || templateDSName == null){
            return null;
        }
       
    	DataModel rsLeft = cc_ce_source_resultset((BoxCE)be.left, templateDSName);
    	DataModel rsUp = cc_ce_source_resultset((BoxCE)be.up, templateDSName);
    	
    	if (rsLeft == null && rsUp == null){
    		return null;
    	} else if (rsLeft == null){
    		return rsUp;
    	} else if (rsUp == null){
    		return rsLeft;
    	} else if (be.get_ce_from().getCellExpandAttr() != null){
    		// 两边都有数据集时按扩展方向取
    		if(be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
    			return rsLeft;
    		} else if (be.get_ce_from().getCellExpandAttr().getDirection() == 1){
    			return rsUp;
    		}
    	}
        
        return null;
    }
    
    private DataModel cc_ce_source_resultset(BoxCE boxCE, String templateDSName){
    	if (boxCE == null || templateDSName == null){
            return null;
        }
        
    	// Only BoxCE_Extend is followed; any other cell, or a null one, ends the walk on that
    	// side.
    	if (!(boxCE instanceof BoxCE_Extend)){
            return null;
        }
        
    	// The first matching source name up the chain wins; otherwise the search goes on from the
    	// BE this cell came from.
    	if (boxCE.getBeFrom().getSourceDSName() != null && boxCE.getBeFrom().getSourceDSName().equals(templateDSName)){
            return boxCE.getBeFrom().getSourceResultSet();
        } else {
            return cc_be_source_resultset(boxCE.getBeFrom(), templateDSName);
        }
    }
    
    @Override
	public Calculator getCurrentCalculator() {
		return this.calculator;
	}
    
    /**
     * 处理DSColumn返回的rows
     *
     * @param dsc DSColumn
     * @return 返回的rows
     */
    //由be所在列及行与rs联系的行, 范围内的行
    private int[] dealWithBEDSColumn_source_rows(BE be, DataModel rs, DSColumn dsc) {
        if(rs == null) {
        	// A null result set binds no rows.
        	return new int[0];
        }
        
        int[] bind_rows = null;
        
        // Reselect binds the full row range of rs, sized by its row count, instead of the rows
        // filtered through be's parents.
        if(dsc.isReselect()) {
        	try {
				bind_rows = IntList.getRangeFromCache(rs.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// A failed row count is logged and binds no rows, so the cell still expands.
				bind_rows = new int[0];
			}
        } else {
        	bind_rows = cc_be_source(be, rs);
        }
        
        // Never returns null; callers always get an array, possibly empty.
        return bind_rows == null ? new int[0] : bind_rows;
    }    

    //最原始的单元格：一般就是普通单元格
	protected BoxCE[] dealWithBENormal(BE be, Object v) {
		Object value = v;
		//有些单元格值可能是公式, 计算后可能变成FArray
		if(value instanceof Formula) {
			Formula formula = (Formula)value;
			Object result = null;
			String formulaContent = formula.getContent();
			try {
				calculator.setCurrentColumnRow(be.getColumnRowFrom());
				//去等号后计算
				result = calculator.evalValue(formulaContent.substring(1));
			} catch (PageCalRelationRuntimeException e) {
				// A page-calculation dependency becomes PageCalObj.MARK; the branch below then
				// keeps the formula with MARK as its result.
				result = PageCalObj.MARK;
			} catch (UtilEvalError e) {
				String error = "error happens at calculating formula\n" + 
							   "cell is " + be.get_ce_from() + "\n" + 
							   "formula expression is " + formulaContent + "\n" +
							   "error message is " + e.getMessage();
				// Unlike the sub-report parameters, an error here is only logged and the result
				// stays null.
				FRContext.getLogger().error(error);
			}
			
			if(result instanceof FArray) {
				value = result;
				// An array result makes the formula lead the expansion of this be.
				be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA; //需要引导be. 用公式标示的
			} else if (formula.isReserveInResult() || formula.isReserveOnWriteOrAnaly() || result == PageCalObj.MARK) {
				try {
					// The result is set on a copy, so the formula passed in keeps no result. If
					// cloning fails, the plain result is used.
					value = formula.clone();
					formula = (Formula)value;
					formula.setResult(result);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					value = result;
				}
			} else {
				value = result;
			}
		} else if(value instanceof RichText) {
			//富文本中的模板替换
			value = TemplateUtils.rederExtendTpl(calculator, value.toString());
		}
		
		if(value instanceof FArray) {
			FArray array = (FArray)value;
			BoxCE_Extend[] ce_be = (BoxCE_Extend[])be.ce_array;
			int array_length = array.length();
			// With no existing cells, one cell is made per array element. An empty array still
			// yields one NULL cell, so be never produces zero cells.
			if(ce_be == null) {
				BoxCE[] result = new BoxCE[array_length];
				for(int i = 0; i < array_length; i++) {
					Object value_i = array.elementAt(i);
					result[i] = boxFactory.createBoxCE(value_i, be);
				}
				if(result.length == 0) {
					//数组为空时，放一个空值单元格
					result = new BoxCE[]{boxFactory.createBoxCE(Primitive.NULL, be)};
				}
				return result;
			}
			int ce_exist_length = ce_be.length;
			// With equal lengths, the existing cells are reused and their values overwritten in
			// order.
			if(ce_exist_length == array_length) {
				for(int i = 0; i < ce_exist_length; i++) {
					ce_be[i].setValue(array.elementAt(i));
				}
			}
			//不一致的时候， 让集合第一个单元格的值等于数组第一个值
			else if(ce_exist_length > 0 && array_length > 0) {
				ce_be[0].setValue(array.elementAt(0));
				ce_be[0].setRows(new int[0]);
			}
			return ce_be;
		}  else if(value instanceof Formula) { 
			//Map<BE, int[]>
			Map map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
			return new BoxCE[]{boxFactory.createBoxCEExtend((int[])map.get(be) , value, be)};
		} else if(value instanceof BiasTextPainter){
			// 在渲染之前, 将模板{}(参数替换符)替掉.
			String str = ((BiasTextPainter)value).getText();
			((BiasTextPainter)value).setText(TemplateUtils.renderTpl(calculator, str));

			return new BoxCE[]{boxFactory.createBoxCE(value, be)};
		}
            
		return new BoxCE[]{boxFactory.createBoxCE(value, be)};
	}      

    protected BoxCE[] dealWithSubReport(BE be, SubReport sr) {
    	if(sr == null) {
    		return null;
    	}
    	
    	CalculatorMap params = CalculatorMap.createEmptyMap();
    	
    	KV[] values = sr.getParameterKVS();
    	int len = ArrayUtils.getLength(values);
    	// Explicit parameters are evaluated first. A formula error here throws and aborts the
    	// sub-report.
    	for(int i = 0; i < len; i++) {
    		KV kv = values[i];
    		String key = kv.getKey();
    		Object value = kv.getValue();
    		
    		if(value instanceof Formula) {
    			String formula = ((Formula)value).getContent();
    			try {
    				value = calculator.evalValue(formula.substring(1));
				} catch (UtilEvalError e) {
					String error = "error happens at calculating formula\n" + 
					   "cell is " + be.get_ce_from() + "\n" + 
					   "formula expression is " + formula + "\n" +
					   "error message is " + e.getMessage();
					throw new RuntimeException(error, e);
				}
    		}

    		params.put(key, value);
    	}
    	
    	//子报表可以继承报表的参数
    	if(sr.isExtendOwnerParameters()) {
    		
            for(Map.Entry ety : (Set<Map.Entry>) this.parameterMap.entrySet()){
            	
            	// Inherited owner parameters only fill keys that are still missing, so explicit
            	// parameters win.
            	if(!params.containsKey(ety.getKey())) {
            		params.put(ety.getKey(), ety.getValue());
            	}        			
        	} 
    	}
    	
    	ResultSubReport rs = sr.execute(params);
    	
    	Map map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
    	return new BoxCE[]{boxFactory.createBoxCEExtend((int[])map.get(be), rs, be)};
    }

    public BaseChartPainter dealWithChart(BoxCE boxCE, Calculator calculator, BaseChartCollection collection, int cellWidth, int cellHeight) {
		BaseChartPainter chartPainter = null;
		// Returns null when the collection is null or holds no charts.
		if (collection != null && collection.getChartCount() != 0 ) {//如果collection不为空
			chartPainter = collection.createChartPainterNoData(calculator, cellWidth, cellHeight);
			int chartCount = collection.getChartCount();
			for(int i = 0; i < chartCount; i++){
				BaseChartGlyph glyph;
				// The calculator's ColumnRow is switched to this box's cell while chart data is
				// computed. It is restored afterwards, but only if one was set before.
				ColumnRow columnRow = (ColumnRow)calculator.getAttribute(ColumnRow.class);
				if(boxCE != null){
					calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(boxCE.getColumn(), boxCE.getRow()));
				} else {
					calculator.setAttribute(ColumnRow.class, null);
				}
				BaseChart baseChart = collection.getChartWithIndex(i);

					TopDefinitionProvider definition = baseChart.getFilterDefinition();
	                ChartData chartData = null;
	                if (definition instanceof BaseTableDefinition) {
		                	chartData = ((BaseTableDefinition) definition).calcu4ChartData(calculator);
					} else if (definition instanceof BaseReportDefinition) {
	                    chartData = definition.createTopChartData(((BaseReportDefinition) definition).executeData(this, boxCE, calculator, PE_CC_LIST), calculator);
	                }
					
					if(columnRow != null){
						calculator.setAttribute(ColumnRow.class, columnRow);
					}
					
					// Null chart data is replaced by empty data, so a glyph is always built.
					if(chartData == null) {
						chartData = baseChart.createNullChartData();
					}
					glyph = baseChart.createGlyph(chartData);
				
				 //多个图表时可切换图表

				glyph.setUseChangeChart( collection.getChartCount() > 1);
				glyph.setUseDragRefresh(collection.isNeedRefreshButton());
	            chartPainter.addNamedGlyph(collection.getChartName(i), glyph);
			}
		}
		return chartPainter;
	}

    /**
     * 是否都是BoxCE数组
     */
    @Override
    public boolean checkAllBoxCE(FArray fa){
    	// True only when every element is a BoxCE[] and there is at least one cell in total. An
    	// empty fa gives false.
    	int bcesCount = 0;
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		if(fa.elementAt(i) instanceof BoxCE[]) {
    			BoxCE[] bces = (BoxCE[])fa.elementAt(i);
    			bcesCount += bces.length;
    		} else {
    			return false;
    		}
    	}
    	if(bcesCount == 0) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * 直接根据boxCE数组创建二维数组
     */
    @Override
    public Object[][] boxCE2Array2D(FArray fa){
		// Every element of fa must be a BoxCE[] (see checkAllBoxCE). Each distinct row and column
		// gets one grid slot by rank; for example, cells in rows 3 and 7 and columns 2 and 5 make
		// a 2x2 array with row 7 at index 1. Primitive values leave their slot null.
		List<BoxCE[]> leftList = new ArrayList<BoxCE[]>();
		
		IntList row_list = new IntList();
		IntList col_list = new IntList();
    	
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		BoxCE[] bces = (BoxCE[])fa.elementAt(i);
    		leftList.add(bces);

    		for(BoxCE ce : bces) {
    			if(!row_list.contain(ce.getRow())){
    				row_list.add(ce.getRow());
				}
	            if(!col_list.contain(ce.getColumn())){
	            	col_list.add(ce.getColumn());
	            }
		   	}
    	}
    	
    	Object[][] resArray = new Object[row_list.size()][col_list.size()];
    	
    	//行列号从小到大排序
    	row_list.sort();
    	col_list.sort();
    	
    	for(BoxCE[] pes : leftList) {
    		for(int i = 0; i < pes.length; i ++) {
    			if (pes[i].getValue() instanceof Primitive) {
    				continue;
    			}
    			int row = pes[i].getRow();
    			int col = pes[i].getColumn();
    			
    			int row_idx = row_list.indexOf(row);
    			int col_idx = col_list.indexOf(col);
    			
   				resArray[row_idx][col_idx] = dealChartValueFormula(pes[i].getValue());
    		}
    	}
    	
    	return resArray;
    }

	@Override
	public Object[][] boxCE2Array2D4List(BoxCEProvider[] left, BoxCEProvider[] up,
			BoxCEProvider[] value, List returnList, List grupCell, List TableLayoutArea) {
		// For each value cell, the left and up header pointers only move forward. A header is
		// skipped while it covers neither the value's column span nor its row span. Values must
		// therefore come in the same order as their headers, because a skipped header is never
		// revisited.
		returnList.clear();
		List<String> l = new ArrayList<String>();
		ListSet<String> returnList1 = new ListSet<String>();
		List<String> up_value = new ArrayList<String>();
		ListSet<String> returnListUp = new ListSet<String>();
		
		int left_begin = 0;
		int up_begin = 0;
		
		int len = value.length;
		
		for(int i = 0; i < len; i++) {
			int left_len = left.length;
			while(left_begin < left_len
					&& (!(left[left_begin].getColumn() <= value[i].getColumn() 
						&& left[left_begin].getColumn() + left[left_begin].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
					&& !(left[left_begin].getRow() <= value[i].getRow() 
						&& left[left_begin].getRow() + left[left_begin].getRowSpan() >= value[i].getRow() + value[i].getRowSpan()))) {
				left_begin ++;
			}
			
			int up_len = up.length;
			while(up_begin < up_len
				&& (!(up[up_begin].getColumn() <= value[i].getColumn() 
					&& up[up_begin].getColumn() + up[up_begin].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
				&& !(up[up_begin].getRow() <= value[i].getRow() 
					&& up[up_begin].getRow() + up[up_begin].getRowSpan() >= value[i].getRow() + value[i].getRowSpan()))) {
				up_begin++;
			}
			
			//合法的前提
			if(up_begin >= up_len || left_begin >= left_len) {
				continue;
			}
			
			String left_value_i = Utils.objectToString(dealChartValueFormula(left[left_begin].getValue()));
			l.add(left_value_i);
			returnList1.add(left_value_i);
			
			String up_value_i = Utils.objectToString(dealChartValueFormula(up[up_begin].getValue()));
			up_value.add(up_value_i);
			returnListUp.add(up_value_i);
		}
		
		List<String> upList = new ArrayList<String>(returnListUp);

		List<String> max = new ArrayList<String>();
		if(grupCell.isEmpty()) {
			returnList.addAll(l);
			max.addAll(returnList1);
		} else {
			// The column count is distinct left texts × group cells × layout areas (or 1), and the
			// labels repeat cyclically; for example, 3 × 2 × 1 gives 6 columns.
			int length = returnList1.size() * grupCell.size() * (TableLayoutArea.isEmpty() ? 1 : TableLayoutArea.size());
			
			for(int i = 0; i < length; i++) {
				max.add(returnList1.get(i % returnList1.size()));
				returnList.add(returnList1.get(i % returnList1.size()));
			}
		}
		
		Object[][] dealChartValue = new Object[upList.size()][max.size()];
		
		if(grupCell.isEmpty()) {
			for(int i = 0, size = value.length ; i < size && i < up_value.size() && i < l.size(); i ++){
				int row = upList.indexOf(up_value.get(i));
				int col = max.indexOf(l.get(i));
	
				if(row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
					dealChartValue[row][col] = dealChartValueFormula(value[i].getValue());
				}
			}
		} else {
			for(int i = 0, size = value.length ; i < size && i < up_value.size() && i < l.size(); i ++){
				int row = upList.indexOf(up_value.get(i));
				// With groups, the column is the value's index modulo the column count, so values
				// must arrive in column order.
				int col = i % max.size();
	
				if(row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
					dealChartValue[row][col] = dealChartValueFormula(value[i].getValue());
				}
			}
		}

		return dealChartValue;
	}
    
	@Override
	public Object[][] boxCE2Array2D(BoxCEProvider[] fa, BoxCEProvider[] us, BoxCEProvider[] vs) {
		List<Object> l = new ArrayList<Object>();
		List<Object> l_removeTheStrangeDataByGroup = new ArrayList<Object>();
		for(int i = 0, len = fa.length; i < len; i++) {
			if(!(fa[i].getValue() instanceof Primitive)) {
				l.add(fa[i].getValue());
				// weight is the span an expanded header gained over its template cell. The header
				// value is repeated weight + 1 times so there is one entry per value it covers;
				// for example, template span 1 and expanded span 3 give weight 2 and 3 entries.
				int weight = (fa[i].getColumnSpan() - fa[i].getBeFrom().get_ce_from().getColumnSpan()) + 
							 (fa[i].getRowSpan() - fa[i].getBeFrom().get_ce_from().getRowSpan());
				for(int j = 0; j < weight + 1; j++) {
					l_removeTheStrangeDataByGroup.add(fa[i].getValue());
				}
			}
		}

		List<Object> up_value = new ArrayList<Object>();
		List<Object> up_value_removeTheStrangeDataByGroup = new ArrayList<Object>();
		for(int i = 0, len = us.length; i < len; i++) {
			if(!(us[i].getValue() instanceof Primitive)) {}
			up_value.add(us[i].getValue());
			
			int weight = (us[i].getColumnSpan() - us[i].getBeFrom().get_ce_from().getColumnSpan()) + 
						 (us[i].getRowSpan() - us[i].getBeFrom().get_ce_from().getRowSpan());
			for(int j = 0; j < weight + 1; j++) {
				up_value_removeTheStrangeDataByGroup.add(us[i].getValue());
			}
		}
		
		ListSet<Object> returnListUp = new ListSet<Object>();
		for(Object up_value_i : up_value){
			returnListUp.add(up_value_i);
		}
		
		List<Object> upList = new ArrayList<Object>(returnListUp);
		ListSet<Object> returnList1 = new ListSet<Object>();
		for(Object loopObj : l){
			returnList1.add(loopObj);
		}
		List<Object> max = new ArrayList<Object>(returnList1);
		
		Object[][] resArray = new Object[upList.size()][max.size()];
		// 专门处理只有一个文字表头的情况
		if(upList.size() <= vs.length && max.size() <= 1) {
			resArray = new Object[upList.size()][1];
			
			for(int i = 0, size = vs.length; i < size && i < up_value_removeTheStrangeDataByGroup.size(); i++) {
				if(upList.size() == vs.length) {
					resArray[i][0] = dealChartValueFormula(vs[i].getValue());
				} else {
					int row = upList.indexOf(up_value_removeTheStrangeDataByGroup.get(i));
					if(row >= 0 && !(vs[i].getValue() instanceof Primitive)) {
						resArray[row][0] = dealChartValueFormula(vs[i].getValue());
					}
				}
			}
		} else if(max.size() == vs.length && upList.size() <= 1) {
			resArray = new Object[1][max.size()];
			
			for(int i = 0, size = vs.length; i < size; i++) {
				resArray[0][i] = dealChartValueFormula(vs[i].getValue());
			}
		} else if(up_value_removeTheStrangeDataByGroup.size() == vs.length
				&& l_removeTheStrangeDataByGroup.size() == vs.length) {
			for(int i = 0, size = vs.length; i < size; i++) {
				int up_first_col = upList.indexOf(up_value_removeTheStrangeDataByGroup.get(i));
				int left_first_col = max.indexOf(l_removeTheStrangeDataByGroup.get(i));
				
				if(up_first_col >= 0 && left_first_col >= 0 && !(vs[i].getValue() instanceof Primitive)) {
					resArray[up_first_col][left_first_col] = dealChartValueFormula(vs[i].getValue());
				}
			}
		} else if(fa.length > 0 && vs.length > 0 && (fa[0].equals(vs[0].getLeftPE()) || (fa[0].equals(vs[0].getUpPE())) )) {
			int current = 0;
			
			for(int i = 0, size = upList.size(); i < size; i++) {
				for(int j = 0, size2 = max.size(); j < size2; j++) {
					if(current < vs.length && !(vs[current].getValue() instanceof Primitive)) {
						resArray[i][j] = dealChartValueFormula(vs[current].getValue());
					}
					current++;
				}
			}
		} else { // 按列依次铺值
			int current = 0;
			
			for(int j = 0, size2 = max.size(); j < size2; j++) {
				for(int i = 0, size = upList.size(); i < size; i++) {
					if(current < vs.length && !(vs[current].getValue() instanceof Primitive)) {
						resArray[i][j] = dealChartValueFormula(vs[current].getValue());
					}
					current++;
				}
			}
		}

		return resArray;
	}
    
	@Override
	public Object dealChartValueFormula(Object value) {
		//对于一些返回公式的情况，回填到公式里了, 这里再取一下值
		Object result = null;
		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			try {
				// A result already stored on the formula is preferred over evaluating it again. An
				// evaluation error is logged and yields null.
				if(formula.getResult() != null) {
					result = formula.getResult();
				} else {
					result = calculator.evalValue(formula.getContent());
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			result = value;
		}

		return result;
	}
    
    
	/**
	 * 收集所有BoxCE并按行列排序, 可选去除重复的
	 */
    @Override
    public BoxCE[] collectAndSortAsBoxArray(FArray fa, boolean needDeduplication) {
		// Null or empty input gives an empty array.
		if(fa == null || fa.length() == 0) {
			return new BoxCE[0];
		}
		
		Collection<Object> c = null;
		if(needDeduplication) {
			// Deduplication relies on BoxCE equality; the HashSet loses order, and the sort below
			// restores it.
			c = new HashSet<Object>(); //自动去除重复的
		} else {
			c = new ArrayList<Object>();
		}
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		// Elements that are not BoxCE[] are ignored.
    		if(fa.elementAt(i) instanceof BoxCE[]) {
    			List<?> l = Arrays.asList((BoxCE[])fa.elementAt(i));
    			if (l.size() > 0) {
					c.addAll(l);
				}
    		}
    	}
    	BoxCE[] bces = c.toArray(new BoxCE[c.size()]);
    	Arrays.sort(bces, new Comparator(){
			public int compare(Object first, Object second) {

				BoxCE f = (BoxCE)first;
				BoxCE s = (BoxCE)second;
				
				// Sorts by row, then by column: (row 1, col 3) comes before (row 2, col 0).
				int res = f.getRow() - s.getRow();
				if(res != 0) {
					return res;
				} else {
					return f.getColumn() - s.getColumn();
				}
			}
    	});
    	
    	return bces;
    }

    
    /**
     * 刷新be数组的关系
     * @param bes be数组
     */
    void refresh_be_array_relation(BE[] bes) {
    	Map<BE, BE[]> srcBE2ArrayBEMap= new HashMap<BE, BE[]>();
    	
    	for(BE be : bes) {
    		refresh_be_relation(be, srcBE2ArrayBEMap);
    	}
    	
    	// The new BE arrays are applied once, after every be has filled the map.
    	this.setNewBeArray(srcBE2ArrayBEMap);
    }
}
