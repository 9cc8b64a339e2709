package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A sheet executor calculates all of the elements in a TemplateElementCase by expressions.
 */
public class SE extends SheetExecutor {

	private TemplateElementCase elementCase;

	private int columnCount;

	/**
	 * Indexed as [row][column], matching the lookups below.
	 */
	private FamilyMember[][] genealogy;	// 家族
	private BEB[][] be_beb_2D;

	/**
	 * Cells currently being calculated. resolveColumnRow skips calculating these to avoid
	 * re-entering them.
	 */
	private Set<ColumnRow> executing_column_row_list = new HashSet<ColumnRow>();

	/**
	 * Static, so the flag applies to every executor at once.
	 */
	private static boolean advancedAnalysis;

	private static final Object CUR_SE;
	private static final Object PE_CC_LIST;
	private static final Object BE_CC_SET;

	private BoxCE[] resolveColumnRow(ColumnRow column_row, ColumnRowLocation leftCRL, ColumnRowLocation upCRL,
			Node ifFormula, Node fromFormula, Node toFormula, Map expNameSpaceMap) {
		TemplateCellElement expect_ce = this.elementCase.getTemplateCellElement(column_row.column,column_row.row);

		if (null == expect_ce) {
			return new BoxCE[]{};
		}
		ColumnRow expect_cc = ColumnRow.valueOf(expect_ce.getColumn(), expect_ce.getRow());
		if(!this.executing_column_row_list.contains(expect_cc)){
			// already executing. So avoid executing again.
			calculateCellElement(expect_ce, false);
		}
		FamilyMember c_father = genealogy[expect_ce.getRow()][expect_ce.getColumn()];

		// left的家族
		List leftColumnRowPathList = new ArrayList();
		leftColumnRowPathList.add(expect_cc);
		for (FamilyMember temp = c_father; temp != null && temp.leftParent != null; ) {
			temp = temp.leftParent;
			leftColumnRowPathList.add(ColumnRow.valueOf(temp.current.getColumn(), temp.current.getRow()));
		}
		// 从最远的祖先排到自己
		Collections.reverse(leftColumnRowPathList);

		// up的家族
		List upColumnRowPathList = new ArrayList();
		upColumnRowPathList.add(expect_cc);
		for (FamilyMember temp = c_father; temp != null && temp.upParent != null; ) {
			temp = temp.upParent;
			upColumnRowPathList.add(ColumnRow.valueOf(temp.current.getColumn(), temp.current.getRow()));
		}
		// 从最远的祖先排到自己
		Collections.reverse(upColumnRowPathList);

		int[] leftIndexPathArray = null;
		int[] upIndexPathArray = null;
		BE[] bes = null;	// 用于返回的结果集
		int execInt = 0;

		// Location qualifiers on either side are refused unless advanced analysis is enabled.
		// Plain references with both sides null still pass.
		if (!SE.advancedAnalysis && (leftCRL != null || upCRL != null)) {
			throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, Inter.getLocText("the_target_cell_is_at") + " " + expect_cc + ".");
		}

		// 只给了一个方向时，把该方向上指向目标格自身的定位也用到另一个方向上
		if (leftCRL != null && upCRL == null) {
			// ALL is a shared marker compared by identity, so only that exact instance means
			// "every box" and it is never copied to the other side.
			if (leftCRL != ColumnRowLocation.ALL) {
				LocationDim[] dims = leftCRL.getDims();
				for (int di = 0, len = dims.length; di < len; di++) {
					if (dims[di].getColumnrow().equals(expect_cc)) {
						upCRL = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[di].getColumnrow(), dims[di].getOp(), dims[di].getIndex())});
						break;
					}
				}
			}
		} else if (leftCRL == null && upCRL != null) {
			if (upCRL != ColumnRowLocation.ALL) {
				LocationDim[] dims = upCRL.getDims();
				for (int di = 0, len = dims.length; di < len; di++) {
					if (dims[di].getColumnrow().equals(expect_cc)) {
						leftCRL = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[di].getColumnrow(), dims[di].getOp(), dims[di].getIndex())});
						break;
					}
				}
			}
		}

		if (leftCRL == ColumnRowLocation.ALL && upCRL == ColumnRowLocation.ALL) {
			bes = cc_be_list_all(expect_cc);
		} else
		if (leftCRL != ColumnRowLocation.ALL && upCRL == ColumnRowLocation.ALL) {
			leftIndexPathArray = cc_location_columnrow_path_indexs(leftCRL, expNameSpaceMap, leftColumnRowPathList);
			bes = cc_be_array_from_one_side(leftIndexPathArray, cc_be_list_all(expect_cc), true);
			// The last entry of an index path belongs to the target cell itself. It picks which of
			// each BE's boxes to keep, and 0 keeps them all.
			execInt = leftIndexPathArray[leftIndexPathArray.length - 1];
		} else if (leftCRL == ColumnRowLocation.ALL && upCRL != ColumnRowLocation.ALL) {
			upIndexPathArray = cc_location_columnrow_path_indexs(upCRL, expNameSpaceMap, upColumnRowPathList);
			bes = cc_be_array_from_one_side_trackFromTail(upIndexPathArray, cc_be_list_all(expect_cc), false);
			execInt = upIndexPathArray[upIndexPathArray.length - 1];
		} else {
			leftIndexPathArray = cc_location_columnrow_path_indexs(leftCRL, expNameSpaceMap, leftColumnRowPathList);
			upIndexPathArray = cc_location_columnrow_path_indexs(upCRL, expNameSpaceMap, upColumnRowPathList);

			bes = cc_be_array_from_one_side_trackFromTail(upIndexPathArray, cc_be_array_from_one_side(leftIndexPathArray, cc_be_list_all(expect_cc), true), false);
			execInt = leftIndexPathArray[leftIndexPathArray.length - 1];
			// When both sides are given, the left side's own index wins. The up side's is used
			// only when the left one is 0.
			if(execInt == 0){
				execInt = upIndexPathArray[upIndexPathArray.length - 1];
			}
		}

		List results = new ArrayList();
		BoxCE[] ces = null;

		Set betrackedSet = (Set)calculator.getAttribute(BE_CC_SET);
		LinkedList leftColumnRowStack = (LinkedList)calculator.getAttribute(PE_CC_LIST);

		SE current_sheet_executor = (SE)calculator.getAttribute(CUR_SE);
		for (int i = 0; i < bes.length; i++) {
			ces = bes[i].cc_ce_array(calculator, betrackedSet, leftColumnRowStack, current_sheet_executor);
			// execInt is 1-based when positive and counts from the end when negative. With 5
			// boxes, 2 takes ces[1] and -1 takes ces[4]. Out-of-range values add nothing for that
			// BE, with no error.
			if (execInt == 0) {
				results.addAll(Arrays.asList(ces));
			} else if (execInt > 0 && execInt <= ces.length) {
				results.add(ces[execInt - 1]);
			} else if (execInt < 0 && execInt + ces.length >= 0) {
				results.add(ces[execInt + ces.length]);
			}
			ces = null;
		}


		if (ifFormula != null) {
			HiConNameSpace ifNS = new HiConNameSpace(this.cc_columnrow_index_map_default(), this);
			calculator.pushNameSpace(ifNS);

			List newResult = new ArrayList();
			BoxCE value = null;
			LinkedList columnRowList = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			for (int i = 0, size = results.size(); i < size; i++) {
				value = (BoxCE)results.get(i);
				// Each candidate is pushed as the current box so the condition evaluates relative
				// to it. The removeLast below must stay paired with this add, so a failed
				// evaluation is only logged and the loop continues.
				columnRowList.add(value);
				try {
					if (Boolean.TRUE.equals(calculator.evalValue(ifFormula))) {
						newResult.add(value);
					}
				} catch (UtilEvalError e) {
					String msg = "error happens at calculate formula"
						+ "\n" + "formula expression is " + ifFormula
						+ "\n" + "error message is " + e.getMessage();
					FRContext.getLogger().error(msg, e);
				}
				columnRowList.removeLast();
			}

			results = newResult;

			// The condition namespace is removed only after every candidate is tested, so all of
			// them see the same default indexes.
			calculator.removeNameSpace(ifNS);
		}

		// 1 and -1 mean the whole list. A from value alone also sets to, so it selects a single
		// item.
		int from = 1;
		int to = -1;
		if (fromFormula != null) {
			try {
				Object o = calculator.evalValue(fromFormula);
				if (o instanceof Number) {
					from = to = ((Number)o).intValue();
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		if (toFormula != null) {
			try {
				Object o = calculator.evalValue(toFormula);
				if (o instanceof Number) {
					to = ((Number)o).intValue();
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		// Positive bounds are 1-based and negative ones count from the end. With 5 results,
		// from=2,to=3 keeps indexes 1..2, and from=-2,to=-1 keeps indexes 3..4. Clamping makes
		// out-of-range bounds shrink the slice or empty it.
		if (from != 1 || to != -1) {
			if (from < 0) {
				from = results.size() + from;
			} else {
				// 需要 -- 因为>=1的数字认为下标是从1开始的.
				from--;
			}
			from = Math.max(from, 0);

			if (to < 0) {
				to = results.size() + to;
			} else {
				// 需要 -- 因为>=1的数字认为下标是从1开始的.
				to--;
			}
			to = Math.min(to, results.size() - 1);

			List newResult = new ArrayList();
			for (int i = from; i <= to; i++) {
				BoxCE value = (BoxCE)results.get(i);
				newResult.add(value);
			}
			results = newResult;
		}

		return (BoxCE[])results.toArray(new BoxCE[results.size()]);
	}

	/**
	 * 解析单元格的位置，返回所在父格的序列号，若没有找到返回0
	 */
	protected Object resolveCRAddress(CRAddress crAddress) {
		ColumnRow column_row = crAddress.getTarget();
		BoxCE currentParent = resolveCEParentColumnRow(column_row);
		if (currentParent != null) {
			return new Integer(currentParent.get_result_index());
		}
		return new Integer(0);
	}

	/**
	 * 解析单元格的值，返回所在父格的值，若没有找到父格那么返回null.
	 */
	protected Object resolveCRValue(ColumnRow column_row, CalculatorProvider provider) {
		BoxCE currentParent = resolveCEParentColumnRow(column_row);
		if (currentParent != null) {
			return currentParent.getValue();
		}
		return null;
	}


	// 相邻的相同值合并为一组
	private static Object fn_gmark_rebuild_result(Object[] fproArray, int[] sortedIndexArray, BE be, BoxFactory factory) {
		List value_list = new ArrayList();
		List index_array_list = new ArrayList();
		Object currentObj = null;
		IntList currentIndexList = new IntList();
		for (int i = 0, len = fproArray.length; i < len; i++) {
			Object value = fproArray[i];
			if (i == 0) {
				currentObj = value;
				value_list.add(value);

				currentIndexList.add(sortedIndexArray[i]);
			} else {
				if (ComparatorUtils.equals(currentObj, value)) {
					currentIndexList.add(sortedIndexArray[i]);
				} else {
					index_array_list.add(currentIndexList.toArray());

					currentObj = value;
					value_list.add(value);

					currentIndexList.clear();
					currentIndexList.add(sortedIndexArray[i]);
				}
			}
		}
		// 结束
		index_array_list.add(currentIndexList.toArray());

		// Boxes are built only on the first call for a BE, and later calls return values without
		// replacing them.
		if (be != null && be.ce_array == null) {
			BoxCE_Extend[] result = new BoxCE_Extend[value_list.size()];
			for (int i = 0, len = result.length; i < len; i++) {
				result[i] = factory.createBoxCEExtend((int[])index_array_list.get(i), Primitive.NULL, be);
			}
			be.ce_array = result;
		}

		return new FArray(value_list);		
	}

	// 每个值单独一组
	private static Object fn_smark_rebuild_result(Object[] fproArray, int[] sortedIndexArray, BE be, BoxFactory factory) {
		List value_list = new ArrayList();
		for (Object value : fproArray) {
			value_list.add(value);
		}
		if (be != null && be.ce_array == null) {
			BoxCE_Extend[] result = new BoxCE_Extend[sortedIndexArray.length];
			for (int i = 0, len = result.length; i < len; i++) {
				result[i] = factory.createBoxCEExtend(new int[]{sortedIndexArray[i]}, Primitive.NULL, be);
			}
			be.ce_array = result;
		}

		return new FArray(value_list);
	}

	/**
	 * 初始化indexsMap的默认列行.
	 */
	private Map cc_columnrow_index_map_default(){
		// The current PE is preferred over the current box as the source of default indexes.
		Map indexsMap = new HashMap();

		Object leftColumnRowCandidate = current_cc_PE();
		if (leftColumnRowCandidate instanceof BoxCE) {
			cc_ce_location((BoxCE)leftColumnRowCandidate, indexsMap);
			return indexsMap;
		} else if (leftColumnRowCandidate instanceof BE) {
			cc_be_location((BE)leftColumnRowCandidate, indexsMap);
			return indexsMap;
		}

		BoxCE ce = this.current_cc_Box();
		if (ce != null) {
			cc_ce_location(ce, indexsMap);
			return indexsMap;
		}

		return indexsMap;
	}

	private void cc_be_location(BE be, Map indexsMap) {
		cc_ce_location((BoxCE)be.left, indexsMap);
		cc_ce_location((BoxCE)be.up, indexsMap);
	}

	/**
	 * Records the result index of every ancestor box keyed by its source cell, following both left
	 * and up chains. Left is walked first, so for a cell reached both ways the up chain's index
	 * remains.
	 */
	private void cc_ce_location(BoxCE ce, Map indexsMap) {
		if (ce == null) {
			return;
		}
		int index = ce.get_result_index();

		if (ce.getBeFrom() == null) {
			return;
		}
		CellElement tempCE = ce.getBeFrom().get_ce_from();
		indexsMap.put(ColumnRow.valueOf(tempCE.getColumn(), tempCE.getRow()), new Integer(index));

		cc_be_location(ce.getBeFrom(), indexsMap);
	}


	// 为路径上的每个列行算出序号
	private static int[] cc_location_columnrow_path_indexs(ColumnRowLocation crl, Map indexsMap, List path) {
		LocationDim[] dims = crl == null ? new LocationDim[0] : crl.getDims();
		int[] globalIndexs = new int[path.size()];
		int len = globalIndexs.length;

		for (int i = 0; i < len; i++) {
			globalIndexs[i] = 0;
			ColumnRow cr = (ColumnRow)path.get(i);
			LocationDim ld = null;
			for (int k = 0, len_ld = dims.length; k < len_ld; k++) {
				if (dims[k].getColumnrow().equals(cr)) {
					ld = dims[k];
					break;
				}
			}
			Integer indexInteger = (Integer)indexsMap.get(cr);

			if (ld == null) {
				if (indexInteger != null) {
					globalIndexs[i] = indexInteger;
				}
			} else {
				int base = indexInteger == null ? 0 : indexInteger.intValue();
				switch (ld.getOp()) {
					case 1:
						globalIndexs[i] = base + ld.getIndex();
						break;
					case 2:
						globalIndexs[i] = base - ld.getIndex();
						break;
					default:
						if (ld.getIndex() == 0) {
							globalIndexs[i] = base;
						} else {
							globalIndexs[i] = ld.getIndex();
						}
				}
				if (globalIndexs[i] == 0) {
					globalIndexs[i] = Integer.MAX_VALUE;
				}
			}
		}
		return globalIndexs;
	}

	/**
	 * Uses the first BE whose ancestor chain is deep enough for every non-zero entry as the
	 * template for the parent path. The last entry is skipped because it is the target's own
	 * index.
	 */
	BE[] cc_be_array_from_one_side(int[] leftPathArray, BE[] be_array, boolean isUpside) {

		boolean isAllZero = true;
		for (int i = 0, len = leftPathArray.length; i < len; i++) {
			if (leftPathArray[i] != 0) {
				isAllZero = false;
				break;
			}
		}
		if (isAllZero) {
			return be_array;
		}

		if (be_array.length < 1) {
			return be_array;
		}

		List sonList = new ArrayList();
		boolean isMatched = true;
		FamilyMember[] parentArray = null;
		for (int i = 0, len = be_array.length; i < len; i++) {
			BE sibling_b = null;
			BoxCE desc = isUpside ? (BoxCE)be_array[i].left : (BoxCE)be_array[i].up;
			for (int k = leftPathArray.length - 2; k >= 0; k--) {	// 不要路径的最尾的Box了
				if (leftPathArray[k] != 0 && desc == null) {
					isMatched = false;
					break;
				} else if(desc != null) {
					sibling_b = desc.getBeFrom();
					if (isUpside) {
						desc = (BoxCE)sibling_b.left;
					} else {
						desc = (BoxCE)sibling_b.up;
					}

				}
			}
			if (isMatched) {
				parentArray = getParentsPath(be_array[i], isUpside);
				break;
			}
			// Reset so one BE failing the depth check does not rule out the next one.
			isMatched = true;
		}

		// No BE had enough ancestors, so nothing can match.
		if (parentArray == null) {return new BE[]{};}
		
		return getBeArrayFromPath(parentArray, leftPathArray, isUpside);
	}

	// 按路径pathArray找出所有的BE
	BE[] getBeArrayFromPath(FamilyMember[] parentArray, int[] pathArray, boolean isLeft) {
		int[] track = new int[pathArray.length];
		List be_list = new ArrayList();

		getBeArrayFromPath0(parentArray, track, pathArray, be_list, 0, isLeft);

		return (BE[])be_list.toArray(new BE[be_list.size()]);
	}

	/**
	 * Copies every path entry except the last into track, so the last level keeps 0 and all BEs at
	 * that level are collected.
	 */
	private void getBeArrayFromPath0(FamilyMember[] parents, int[] track, int[] path, List be_list, int index, boolean isLeft) {
		if (index < path.length - 1) {
			track[index] = path[index];
			getBeArrayFromPath0(parents, track, path, be_list, index + 1, isLeft);
		} else {
			List list = getBeFromPathSpecific(parents, track, isLeft);
			be_list.addAll(list);
		}
	}

	// 根据path[]的顺序算出beList
	List getBeFromPathSpecific(FamilyMember[] parents, int[] path, boolean isLeft) {
		// parents and path must have one entry per ancestor level.
		if (parents.length != path.length) {
			throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
		}
		int tempIndex = 0;

		List resultList = new ArrayList();
		BE[] basicArray = getBeArray(parents[tempIndex]);

		List childList = getBeFromPathSpecific0(Arrays.asList(basicArray), parents, path, tempIndex, isLeft);
		if (childList != null) {
			resultList.addAll(childList);
		}

		return resultList;
	}

	// 逐层沿path向下找子BE，找不到返回null
	private List getBeFromPathSpecific0(List beList, FamilyMember[] parents, int[] path, int index, boolean isLeft) {
		if (index < parents.length - 1) {
			int path_index = path[index];
			List childList = getChildBeList(beList, parents[index + 1], path_index, isLeft);
			if (childList == null || childList.size() == 0) {
				return null;
			} else {
				index = index + 1;
				return getBeFromPathSpecific0(childList, parents, path, index, isLeft);
			}
		} else {
			List result_list = new ArrayList();
			result_list.addAll(beList);
			return result_list;
		}
	}

	/**
	 * Null means no parent BE to search. With several parents, their children are merged in parent
	 * order.
	 */
	List getChildBeList(List parent_list, FamilyMember son, int index, boolean isLeft) {
		if (parent_list == null || parent_list.size() == 0) {
			return null;
		}
		if (parent_list.size() == 1) {
			return getChildBeList((BE)parent_list.get(0), son, index, isLeft);
		} else {
			List result_list = new ArrayList();
			for (int i = 0; i < parent_list.size(); i++) {
				List childList = getChildBeList((BE)parent_list.get(i), son, index, isLeft);
				if (childList != null) {
					result_list.addAll(childList);
				}
			}
			return result_list;
		}
	}

	/**
	 * parent_be下第index个格子(0表示全部，负数从尾部数)的子BE.
	 * return List. or null
	 */
	List getChildBeList(BE parent_be, FamilyMember son, int index, boolean isLeft) {
		int relativeIndex = index;
		if (relativeIndex < 0) {
			// Maps negative indexes to 1-based ones, so with 4 boxes -1 gives 4 and -2 gives 3. An
			// index beyond the box count, including Integer.MAX_VALUE, yields null.
			relativeIndex = relativeIndex + parent_be.ce_array.length + 1;
			if (relativeIndex < 1) {
				return null;
			}
		}
		if (relativeIndex < 0 || parent_be.ce_array.length < relativeIndex) {
			return null;
		}

		if (index == 0) {
			List result_list = new ArrayList();
			for (int i = 0; i < parent_be.ce_array.length; i++) {
				result_list.addAll(findSonBe(parent_be.ce_array[i], son, isLeft));
			}
			return result_list;
		} else {
			return findSonBe(parent_be.ce_array[relativeIndex - 1], son, isLeft);
		}
	}

	/**
	 * Only the left direction is supported. Children are matched by identity of their source cell,
	 * not equality.
	 */
	private List findSonBe(BoxCE parent_desc, FamilyMember son, boolean isLeft) {
		if (!isLeft) {
			throw new UnsupportedOperationException("isLeft must be true now");
		} else {
			List list = parent_desc.getLeftSonBes();
			List result_list = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				BE temp_be = (BE)list.get(i);
				if (temp_be.beb.ce_from == son.current) {
					result_list.add(temp_be);
				}
			}
			return result_list;
		}
	}

	FamilyMember getFamilyMember(BE be) {
		CellElement currentCE = be.get_ce_from();
		return getFamilyMember(currentCE.getRow(), currentCE.getColumn());
	}

	FamilyMember getFamilyMember(int row, int column) {
		return this.genealogy[row][column];
	}

	private BE[] getBeArray(FamilyMember basicNode) {
		return be_beb_2D[basicNode.current.getRow()][basicNode.current.getColumn()].be_array;
	}

	/**
	 * 沿左或上父格一直找到最顶层，返回其BE.
	 */
	BE getAncestor(PE desc, boolean upside) {
		if (upside) {
			if(desc.getLeftPE() != null){
				return getAncestor(desc.getLeftPE(), upside);
			}
		} else {
			if(desc.getUpPE() != null){
				return getAncestor(desc.getUpPE(), upside);
			}
		}

			if (desc instanceof BoxCE) {
				BoxCE be_desc = (BoxCE)desc;
				return be_desc.getBeFrom();
			}

			if(desc instanceof BE){
				return (BE)desc;
			}

		throw new ClassCastException("be");
	}

	FamilyMember[] getParentsPath(BE b, boolean isUpside) {
		return getParentsPath0(b, isUpside, new ArrayList());
	}

	
	/**
	 * A numeric result is 1-based and converted to 0-based, and any other non-null result is
	 * matched as a column name. Integer.MIN_VALUE is returned for a null node, an unknown name, or
	 * an evaluation error.
	 */
	private static int fn_cc_column_index(Node node, DataModel tableData, Calculator calculator){
		int col = Integer.MIN_VALUE;
        try {
            if(node != null) {
                Object o = calculator.evalValue(node);
                if(o instanceof Number) {
                    col = ((Number)o).intValue() - 1; // start from 1,but,we just retain the index start from 0.
                } else if(o != null) {			// then column name
					String colName = o.toString();
					try {
						int colCount = tableData.getColumnCount();
						for (int i = 0; i < colCount; i++) {
							if (ComparatorUtils.tableDataColumnNameEquals(colName, tableData.getColumnName(i))) {
								col = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
                }
            }
        } catch(UtilEvalError e) {
            String msg = "error happens at calculate formula"
                + "\n" + "formula expression is " + node
                + "\n" + "error message is " + e.getMessage();
		FRContext.getLogger().error(msg, e);
        }
		return col;
	}

	
	/**
	 * Prefers the current box, falling back to the current PE when no box is active.
	 */
	private BoxCE resolveCEParentColumnRow(ColumnRow cr) {
		BoxCE currentParent = null;

		BoxCE ce = this.current_cc_Box();
		if (ce != null) {
			currentParent = findCEParent(ce, cr);
		} else {
			PE currentPE = this.current_cc_PE();
			if (currentPE instanceof BoxCE) {
				currentParent = findCEParent((BoxCE)currentPE, cr);
			} else if (currentPE instanceof BE) {
				currentParent = findBEParent((BE)currentPE, cr);
			}
		}

		return currentParent;
	}

	private static BoxCE findBEParent(BE be, ColumnRow cr) {
		// 先从左父格找起，再找上父格
		BoxCE currentParent = findCEParent((BoxCE)be.left, cr);
		if (currentParent != null){
			return currentParent;
		}
		currentParent = findCEParent((BoxCE)be.up, cr);
		return currentParent;
	}

	/**
	 * Searches depth-first, through left parents before up parents, and returns the nearest box
	 * whose source cell is cr.
	 */
	private static BoxCE findCEParent(BoxCE ce, ColumnRow cr) {
		if (ce == null) {
			return null;
		}
		BE be = ce.getBeFrom();
		CellElement ce_from = be.get_ce_from();
		if (ce_from.getColumn() == cr.column
				&& ce_from.getRow() == cr.row) {
			return ce;
		}


		return findBEParent(be, cr);
	}

}
