package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.third.antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class SE extends SheetExecutor {

	private static final Object CUR_SE;
	private static final Object PE_CC_LIST;
	private static final Object BE_CC_SET;

	private FamilyMember[][] genealogy;
	private BEB[][] be_beb_2D;
	private BoxFactory boxFactory;
	private SheetSequenceExecutor ssExecutor;
	private BlockSequenceExecutor bsExecutor;

    // 记录每个格子是否已经计算过
	private boolean[][] states;

	private Box2DCase boxCase;

    // 保存正在执行的column_row_list的集合,Table可以看成 A1 ==> (A1) , 可能有死锁
	private Set<ColumnRow> executing_column_row_list = new HashSet<ColumnRow>();
    // 每个数据集名称对应已经执行过的参数组合,其序号用于在liveDataModelMap中查找结果
	private Map<String, List<Map<String, Object>>> new_ds_map = new HashMap<String, List<Map<String, Object>>>();

	private TemplateElementCase elementCase;

	private Map write_relation_map = new HashMap();

	private ExTool ex_tool = new ExToolExecutor(this);

    /**
	 * 列表模式的处理
	 */
	private void dealWithListMode(DataModel userData, int[] origin_column_row, int[] flexible_columns) {
		int row_count = 0;
		// 数据的总行数
		try {
			row_count = userData.getRowCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		int column_num = flexible_columns.length;
		for (int i = 0; i < column_num; i++) {
			// origin_column_row holds the row at index 0 and the column at index 1; each flexible
			// column fills the cell one to the right.
			int column = origin_column_row[1] + i;
			int row = origin_column_row[0];
			BE be = getBEB5BEB2D(ColumnRow.valueOf(column, row), false).get_be_array()[0];
			BoxCE_Extend[] ces = new BoxCE_Extend[row_count];
			// One box per data row, placed at origin row plus j.
			for (int j = 0; j < row_count; j++) {
				int _row = j + origin_column_row[0];
				int[] rows = new int[] { _row };
				try {
					ces[j] = boxFactory.createBoxCEExtend(rows, userData.getValueAt(j, flexible_columns[i]), be);
				} catch (TableDataException ex) {
					ex.printStackTrace();
				}
			}
			be.cc_ce_array(ces);
		}
	}

	private void dealWithGroup(DataModel user_data, int[] flexible_columns, int dim, Grouper[] dss,
			int[] origin_column_row) {
		AbstractDBDataModel result_set = (AbstractDBDataModel) user_data;

		Object[] objects = null;
		try {
			objects = result_set.iterateResultSet4Group(flexible_columns, dim, dss);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		List is = new ArrayList();
		// The single empty key makes the first column read the top-level groups; each later round
		// looks up the keys built by the round before.
		is.add("");// 上一轮遍历得到的可能的组的string值, 单元格组中嵌套其它组时下轮BE的循环次数
		// 如B2: ds201(categoryname,pName) C2: =B2.pName D2: =C2.pName+C2.pCode
		for (int i = 0; i < objects.length; i++) {
			BE[] bes = getBEB5BEB2D(ColumnRow.valueOf(origin_column_row[1] + i, origin_column_row[0]), false).get_be_array();
			GroupColumnMap map = (GroupColumnMap) objects[i];
			List ds = new ArrayList();// 下一轮遍历可能的组的string值
			// The j-th key feeds the j-th BE of this column, so the key list order has to match
			// the BE array order.
			for (int j = 0; j < is.size(); j++) {
				String temp = (String) is.get(j);
				GroupList gl = map.get(temp);
				if (gl == null) {
					continue;
				}
				ArrayList g = gl.getG();
				int size = g.size();
				BoxCE_Extend[] cb = new BoxCE_Extend[size];
				for (int k = 0; k < size; k++) {
					Group gp = (Group) g.get(k);
					String str = gp.getValue().toString();
					IntList en = gp.getArray();
					int[] rows = (en == null) ? null : en.toArray();
					cb[k] = boxFactory.createBoxCEExtend(rows, gp.getValue(), bes[j]);
					// Columns past dim do not extend the key, so they stay nested in the same
					// group as column dim; with dim of -1 every column extends the key.
					if (dim != -1 && i > dim) {
						ds.add(temp);
					} else {
						String string = temp + str;
						ds.add(string);
					}
				}
				bes[j].cc_ce_array(cb);
			}
			// When no group matched, every BE of the column still gets one box with no source rows
			// and a NULL value.
			if (ds.size() == 0) {
				int bes_length = bes.length;
				for (int j = 0; j < bes_length; j++) {
					BoxCE[] ce = new BoxCE[] { boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, bes[j]) };
					bes[j].cc_ce_array(ce);
				}
			}
			is = ds;
			this.refresh_be_array_relation(bes);
		}
	}

	private void release(Actor actor, long start_execute_time) {
		// Table data is released before the actor, and the elapsed time is logged in milliseconds.
		releaseTableData();
		actor.release(this);
		long end_execute_time = System.currentTimeMillis();
		FRContext.getLogger().info(
				Inter.getLocText("INFO-End_Executing_Report") + "\t"
						+ Inter.getLocText("INFO-Time_Taken") + ":"
						+ (end_execute_time - start_execute_time) + "ms!"
		);
	}

	public void releaseSE(boolean keepRelation) {
		elementCase = null;
		calculator = null;
		parameterMap = null;
		genealogy = null;
		states = null;

		// With keepRelation the box links, BE grid and write relation map are kept for later use.
		if (!keepRelation && boxCase != null) {
			int rowSize = boxCase.boxs2D.length;
			for (int i = 0; i < rowSize; i++) {
				int columnSize = boxCase.boxs2D[i].length;
				for (int j = 0; j < columnSize; j++) {
					BoxCE mark = boxCase.boxs2D[i][j];
					// Only the box whose own row and column match this slot is cleared, so a box
					// that covers several slots is handled once.
					if (mark != null && mark.getColumn() == j && mark.getRow() == i) {
						mark.setBeFrom(null);
						mark.setLeftSonBe(null);
					}
				}
			}
			be_beb_2D = null;
			write_relation_map = null;
		}

		ssExecutor = null;
		bsExecutor = null;
		ex_tool = null;
		boxCase = null;
		executing_column_row_list = null;
		new_ds_map = null;
	}

	/*
	 * 建立家谱,并且确定sheet执行顺序
	 */
	List[] buildGenealogyAndCheckSheetExecuteSequence() {
		genealogy = new FamilyMember[elementCase.getRowCount()][elementCase.getColumnCount()];
		Set set = new HashSet();

		Iterator it = elementCase.cellIterator();

		List sil = new ArrayList();
		List bil = new ArrayList();

		String[] roles = PrivilegeManager.getRoleFromCalculator(calculator);
		checkElementCasePrivilege(roles);

		while (it.hasNext()) {
			TemplateCellElement cellElement = (TemplateCellElement) it.next();
			if (cellElement != null) {
				CellPrivilegeControl cellPri = cellElement.getCellPrivilegeControl();
				// Hidden cells are blanked and their formulas are not scanned for sheet or block
				// references, yet they still get a FamilyMember below.
				if (cellPri.checkInvisible(roles)) {
					FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
					if (!cellPri.isEmpty() && fp != null) {
						fp.recordFunction(21);
					}
					cellElement.setValue("");
					cellElement.setStyle(Style.DEFAULT_STYLE);
				} else {
					Object value = cellPri.getNewValueFromRole(roles);
					if(value != null) {
						cellElement.setValue(value);
					}

					Object cellValue = cellElement.getValue();
					if (cellValue instanceof Formula) {
						try {
							Expression exp = calculator.parse(((Formula)cellValue).getContent());
							// 记录需要单元格计算中需要的其他Sheet
							exp.trav4HuntSIL(sil);
							// 记录需要单元格计算中需要的Block
							exp.trav4HuntBIL(bil);
						} catch (ANTLRException e1) {
							FRContext.getLogger().error(e1.getMessage(), e1);
						}
					}
				}
			}
			// 建立关系树
			buildFamilyMember(cellElement, set);
		}
		return new List[] {sil, bil};
	}

    private void checkElementCasePrivilege(String[] roles) {
        hideNoPrivilegeColumnRow(roles);
        removeNoPrivilegeFloatElement(roles);
    }

    private void hideNoPrivilegeColumnRow(String[] roles) {
        int columnCount = elementCase.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
            ColumnRowPrivilegeControl colPri = elementCase.getColumnPrivilegeControl(i);
            if(colPri.checkInvisible(roles)) {
                // Zero size hides the column without removing it, so cell indexes stay valid.
                elementCase.setColumnWidth(i, UNIT.ZERO);
            }
            recordPrivilegeControl(colPri);
        }

        int rowCount = elementCase.getRowCount();
        for(int i = 0; i < rowCount; i++) {
            ColumnRowPrivilegeControl rowPri = elementCase.getRowPrivilegeControl(i);
            if(rowPri.checkInvisible(roles)) {
                elementCase.setRowHeight(i, UNIT.ZERO);
            }
            recordPrivilegeControl(rowPri);
        }

    }

    private void recordPrivilegeControl(PrivilegeControl pri) {
        FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
        if(!pri.isEmpty() && fp != null) {
            fp.recordFunction(21);
        }
    }

    private void removeNoPrivilegeFloatElement(String[] roles) {
        Iterator floatIt = elementCase.floatIterator();
        List<String> floatNameList = new ArrayList();
        while (floatIt.hasNext()) {
            FloatElement floatElement = (FloatElement) floatIt.next();
            FloatPrivilegeControl floatPri = floatElement.getFloatPrivilegeControl();
            if(floatPri.checkInvisible(roles)){
                floatNameList.add(floatElement.getName());
            }
            recordPrivilegeControl(floatPri);
        }
        // Names are collected first and removed afterwards, so the element case is not changed
        // while its float iterator runs.
        int len = floatNameList.size();
        for(int i = 0; i < len; i++) {
            elementCase.removeFloatElement(floatNameList.get(i));
        }
    }

    /*
	 * buildGenealogy a tree for all Cells for define Cell Execute After which cells be
	 */
	private FamilyMember buildFamilyMember(TemplateCellElement element, Set<CellElement> parents) {
		if (element == null) {
			return null;
		}

		// Memoised, so a cell shared by several children gets one FamilyMember.
		if (genealogy[element.getRow()][element.getColumn()] != null) {
			return genealogy[element.getRow()][element.getColumn()];
		}

		// The set holds the current recursion path; reaching a cell already on it means its parent
		// links loop.
		if (parents.contains(element)) {
			parents.add(element);
			throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle")
					+ parents);
		}

		parents.add(element);
		CellExpandAttr ea = element.getCellExpandAttr();

		TemplateCellElement leftPC_ce = null;
        //左父节点，上父节点
		FamilyMember leftFM = null;
		FamilyMember upFM   = null;
		ColumnRow left;
		if ((left = ea.getLeftParentColumnRow()) != null) {
			leftPC_ce = elementCase.getTemplateCellElement(left.column, left.row);
			leftFM = buildFamilyMember(leftPC_ce, parents);
		}
		ColumnRow up;
		if ((up = ea.getUpParentColumnRow()) != null) {
			upFM = buildFamilyMember(elementCase.getTemplateCellElement(up.column, up.row), parents);
		}

		FamilyMember current = new FamilyMember(element, leftFM, upFM);
		genealogy[element.getRow()][element.getColumn()] = current;

		// Taken off the path once its parents are built, so a cell reached again by a different
		// route is not taken for a cycle.
		parents.remove(element);

		if (leftFM != null) {
			if (leftFM.sons == null) {
				leftFM.sons = new ArrayList();
			}
			((List)leftFM.sons).add(current);
		}
		if (upFM != null) {
			if (upFM.sons == null) {
				upFM.sons = new ArrayList();
			}
			((List)upFM.sons).add(current);
		}
		//返回当前的FamilyMember，所有的Cell都有它相应的一个封装，TCE->FamilyMember BE->BEB
		//均为对应关系
		return current;
	}

	/*
	 * BEB 和 BE 都只做了一次
	 */
	private BEB initBEB(FamilyMember start_fm) {
		if (start_fm == null) { // 顶格
			return null;
		}

		TemplateCellElement current = start_fm.current;
		BEB beb = be_beb_2D[current.getRow()][current.getColumn()];// 最后生成的都放这里
		if (beb != null) {
			return beb;
		}

		BE left = null;
		BE  up  = null;

		int left_index = -1;
		int   up_index = -1;
		if (start_fm.leftParent != null) {
			// Parents are built first, and each parent sizes its sons array when built, so the
			// slot written below already exists.
			left = initBEB(start_fm.leftParent).get_be_array()[0];// 得到左关系树的后跟
            //在左父节点的子节点中的序号
            left_index = start_fm.leftParent.sons.indexOf(start_fm);
		}
		if (start_fm.upParent != null) {
			up = initBEB(start_fm.upParent).get_be_array()[0];// 得到上关系树的后跟
            //在上父节点的子节点中的序号
            up_index = start_fm.upParent.sons.lastIndexOf(start_fm);
		}

		BE be = boxFactory.createBE(left, up);
		//初始化 BEB，如果没有初始好元素，BE的行列扩展都无法调整
		beb = be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[] { be } ,current);
		beb.setTemplateElementCase(this.elementCase);


		if (start_fm.sons != null) {
			// Sized to the FamilyMember sons count so each child can later write itself into the
			// slot given by its index in that list.
			be.sons = new BE[start_fm.sons.size()];
		}
		if (left != null) {
			left.sons[left_index] = be;
        }
		if (up != null) {
			up.sons[up_index] = be;
        }

		return beb;
	}

	/*
	 * 计算单元格,先计算它的左父格和上父格
	 */
	private void calculateCellElement(TemplateCellElement currentCellElement, boolean need_reset) {
		if (currentCellElement == null) {
			return;
		}
        //已经计算过的格子直接返回
		if (states[currentCellElement.getRow()][currentCellElement.getColumn()]) {
			return;
		}

        // Runs only for cells not yet marked done, before parameters and parents are resolved.
        CellValueProcessor cvp = ExtraClassManager.getInstance().getCellValueProcessor();
        if(cvp != null) {
            currentCellElement.setValue(cvp.process(currentCellElement.getValue(), calculator));
        }

		ColumnRow cr = ColumnRow.valueOf(currentCellElement.getColumn(),currentCellElement.getRow());

		//判定正在执行的集合里面有没有这个TCE
		if (executing_column_row_list.contains(cr)) {
            //如果有,继续添加,再抛出异常
			executing_column_row_list.add(cr);
			throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle")
					+ executing_column_row_list);//NS:死循环
		}

		executing_column_row_list.add(cr);

        List parameterList4CE = new ArrayList();//储存parameter的list 存放__getCellElementParameters结果
        __getCellElementParameters(currentCellElement, parameterList4CE);
        __setParameterValues(parameterList4CE);
        parameterList4CE.clear();

		FamilyMember current_fm = genealogy[currentCellElement.getRow()][currentCellElement.getColumn()];

		//左父节点
		if (current_fm != null && current_fm.leftParent != null) {
			calculateCellElement(current_fm.leftParent.current, need_reset);
		}
		//上父节点
		if (current_fm != null && current_fm.upParent != null) {
			calculateCellElement(current_fm.upParent.current, need_reset);
		}

		BE[] bes = getBEB5BEB2D(cr, false).get_be_array();

		Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
        LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		SE se = (SE) calculator.getAttribute(CUR_SE);

		long start = System.nanoTime();
		for (BE be : bes) {
			be.cc_ce_array(calculator, be_cc_set, pe_cc_list, se);
		}
		long end = System.nanoTime();
		PerformanceManager.getRecorder().recordCellCalculateTime(cr.toString(),end - start);

	    if(!need_reset) {
	        refresh_be_array_relation(bes);
	    }

	    // The done flag is set only after success, so a cell that threw can be tried again.
	    executing_column_row_list.remove(cr);
	    states[cr.row][cr.column] = true;

	}

    private void dealWithSortAfterCalculate(TemplateCellElement currentCellElement) {
        if(currentCellElement == null) {
            return;
        }
		CellExpandAttr ea = currentCellElement.getCellExpandAttr();
		String formula = ea.getSortFormula();
		// An optional leading "=" is stripped; a blank formula means no sort.
		if(formula != null && formula.startsWith("=")) {
			formula = formula.substring(1);
		}

		if(StringUtils.isBlank(formula)) {
			return;
		}

		BE[] bes = getBEB5BEB2D(currentCellElement.getColumn(), currentCellElement.getRow(), false).get_be_array();
		if(ArrayUtils.isEmpty(bes)) {
			return;
		}
		int be_len = bes.length;
		for(int i = 0; i < be_len; i++) {
			BoxCE[] ces = bes[i].ce_array;
			// A BE with one box or none has nothing to reorder.
			if(ces == null || ces.length <= 1) {
				continue;
			}
			BoxCEComparable[] ce_cps = new BoxCEComparable[ces.length];
            LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			CurrentValueNameSpace sp = new CurrentValueNameSpace(null);
			calculator.pushNameSpace(sp);
			for(int j = 0, len = ces.length; j < len; j++) {
                Object cu = null;

                // Each box is pushed as the current one and popped after evaluation, so the sort
                // formula sees that box; a failed evaluation leaves its key null.
                pe_cc_list.add(ces[j]);
				sp.setCurrentValue(ces[j].getValue());
				try {
					cu = calculator.evalValue(formula);
				} catch (UtilEvalError e) {
					String error = "error happens at After-Expand.sort" + '\n' + "formula expression is " + formula + '\n' + "error message is " + e.getMessage();
					FRContext.getLogger().error(error, e);
				}

                pe_cc_list.removeLast();
				ce_cps[j] = new BoxCEComparable(ces[j], cu);
			}
			calculator.removeNameSpace(sp);

			Arrays.sort(ce_cps, new BoxCEComparableComparator(ea.getOrder()));
			for(int j = 0, len = ce_cps.length; j < len; j++) {
				ces[j] = ce_cps[j].getCe();
				// Result indexes are rewritten after sorting and are 1-based.
				ces[j].mark_result_index(j + 1);
			}


		}
    }

	/* 判断格子计算后是不是需要排序 */
	private boolean needSortedAfterCal(TemplateCellElement currentCellElement) {
		if (currentCellElement != null) {
			CellExpandAttr ea = currentCellElement.getCellExpandAttr();
			// An order of 0 means no sort.
			if(ea != null && ea.getOrder() != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 单元格绑定数据列功能:普通的查询 --- 分组 --- 条件 --- 排序 --- 选择
	 * @param be 此单元格所处的BE 主要是由它引出CC_CE的
	 * @param column 对应BEB层扩展中设置的参数信息columns
	 * @return BoxCE[] 通过条件,过滤后的报表节点数据
	 */
	protected BoxCE[] dealWithBEDSColumn(BE be, DSColumn column) {

		Object[] os =  dealWithDsName(column.getDSName());
		String column_ds_name = (String) os[0];
		DataModel column_ds = (DataModel) os[1];

		// Lookup order: named dataset, then a result cached by a parent BE unless reselect is set,
		// then a query with template parameters, else the live data model.
		if(column_ds == null) {
			if (!column.isReselect()) {
				// 考虑到parent BE得到缓存得到的DataModel
				column_ds = cc_be_source_resultset(be, column_ds_name);
			}
			if(column_ds == null) { //有模版参数的话，就执行dynamic sql， 没有的话，就直接去取liveDataModelMap
                if (column.getParameters().length > 0) {//有模版参数，需要重新执行sql
                    long start = System.nanoTime();
                    column_ds = __nameParameter2TableData(column_ds_name, column.getParameters());
                    long end = System.nanoTime();
                    PerformanceManager.getRecorder().addCellDynamicParameter(calculator.getCurrentColumnRow().toString(), end - start);

                } else {
                    column_ds = __s_name2ResultSet(column_ds_name);//没有参数，就直接去liveDataModelMap中取值
                }
			}
		}

		int[] source_rows;
		int column_count;
		try {
			column_count = column_ds.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// A failure here stops the cell instead of going on with an unknown column count.
			throw new RuntimeException(e.getMessage(), e);
		}

		int source_column = column.getColumn().getColumnIndex(column_ds, calculator);
		// A column of -1 still takes the normal path; any other index outside the column range
		// gives no source rows.
		if (source_column < -1 || source_column >= column_count) {
			source_rows = new int[0];
		} else {
			source_rows = dealWithBEDSColumn_source_rows(be, column_ds, column);
            //记录的那个from和TableData, 可以使用在条件的时候
            be.setSourceDSName(column_ds_name);
            be.setSourceResultSet(column_ds);
		}

        com.fr.report.cell.cellattr.core.group.Group[] gps = column.dealwith_condition_group_sort_select_result(column_ds, source_column, source_rows, calculator);
        int group_length = gps.length;
        // An empty result still yields one box with no rows and a NULL value, so the cell keeps
        // one instance.
        if (group_length == 0) {
            return new BoxCE[]{boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, be)};
        }
        BoxCE_Extend[] ces = new BoxCE_Extend[group_length];

        for (int i = 0; i < group_length; i++) {
            com.fr.report.cell.cellattr.core.group.Group group = gps[i];
            ces[i] = boxFactory.createBoxCEExtend(group.getArray(), group.getValue(), be);
        }
        return ces;
	}


	/**
	* 重新执行sql 如果模版参数的值有公式的话，先把公式给执行了，得到参数的值
	* @param name 数据集的名称
	* @param ps 模版参数
	* @return DataModel 根据参数查询得出的表格数据
	*/

	private DataModel __nameParameter2TableData(String name, Parameter[] ps) {

		Map parameter_map = new HashMap();

		for(int i = 0, len = ps.length; i < len; i++) {
			Object value = ps[i].getValue();
			// 计算一下,值中含有的公式
			if (Formula.isEmptyFormula(value)) {
				try {
					// The first character of the formula content is dropped before evaluation; if
					// evaluation fails the Formula object itself is passed as the value.
					value = calculator.evalValue(((Formula)value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			parameter_map.put(ps[i].getName(), value);
		}


		DataModel column_ds = null;
		if(new_ds_map.containsKey(name) == false) {
			new_ds_map.put(name, new ArrayList());
		}
		List new_ds_list = new_ds_map.get(name);
		// Lookup uses map equality, so the same names with equal values reuse the earlier query
		// result.
		int new_ds_index = new_ds_list.indexOf(parameter_map);
		if(new_ds_index > -1) {
			column_ds = liveDataModelMap.get(name + "_$_" + new_ds_index);
		} else {
			column_ds = __us_name2New_ResultSet(name, parameter_map);
			new_ds_list.add(parameter_map);
			// 将结果也放进liveDataModelMap
			liveDataModelMap.put(name + "_$_" + (new_ds_list.size() - 1), column_ds);//放入liveDataModelMap中要用新名字
		}

		return column_ds;

	}
}
