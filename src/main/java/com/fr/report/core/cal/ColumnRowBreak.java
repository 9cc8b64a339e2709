/*
 * Rearranges a computed report sheet so that a range of units along one axis (rows when the
 * attribute direction is 0, columns otherwise) is cut into groups of divideCount units, and the
 * groups are laid side by side along the opposite axis, with the opposite range repeated once per
 * group. generateNewSheet records the range bounds in fields and drops zero-size units inside the
 * range. startBreak then routes every cell of the trimmed sheet by whether its break-axis index
 * falls before, inside or after the range, writing derived cells into a fresh sheet. The instance
 * fields are shared state set in generateNewSheet and startBreak and read by all helpers, so the
 * helpers only give sensible results after that sequence. Queued cells are stretched across all
 * groups at the end, and blanks can fill a short last group. The methods from processLeftPart on
 * form a separate path, reached through generateNewSheet_old, that repeats the whole opposite
 * axis.
 */
package com.fr.report.core.cal;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 重新生成一个新的WorkSheet
 */
public class ColumnRowBreak {
	/**
	 * True when the attribute's direction is 0; the break axis is then rows, which decides the
	 * size list, the expand test and the swap in generateNoHiddenColumnRowReport.
	 */
	private boolean isRowBreak;//行还是列
	private int divideCount;// units per group (the number of groups is length)
	/**
	 * Inclusive bounds of the range being split on the break axis; first copied from the
	 * attribute, then replaced by the positions returned from fresh.
	 */
	private int startIndex;
	private int endIndex;
	/**
	 * Inclusive bounds on the opposite axis of the block repeated for each group; isOpenGroupBreak
	 * reads them before freshOppo replaces them.
	 */
	private int oppoStartIndex;
	private int oppoEndIndex;
	/**
	 * When true, opposite positions are shifted per group through the ColumnRowGroupBreak built by
	 * initGroupBreak.
	 */
	private boolean isOpenGroupBreak;
	/**
	 * Number of groups, set in startBreak as (endIndex - startIndex) / divideCount + 1;
	 * initGroupBreak, copyTitle and the span helpers read it, so they need that assignment first.
	 */
	private int length;
	/**
	 * Width of the repeated opposite block, oppoEndIndex - oppoStartIndex + 1; the copy for group
	 * g starts at offset g * oppoLength.
	 */
	private int oppoLength;
	private int blankCell;//最后一组的余数

	/**
	 * Cells before the break range and inside the opposite range, placed unchanged when there is
	 * no group break; sortCeInLineToExpand later adds stretched versions spanning every group.
	 */
	private List<CellElement> uponBreakCellList = new ArrayList<CellElement>();
	/**
	 * Same as the list above, for cells after the break range.
	 */
	private List<CellElement> bottomBreakCellList = new ArrayList<CellElement>();
    
    /**
     * 返回分栏后的sheet
     * @param sheet
     * @param attr
     * @param bdc
     * @param helper
     * @param tec
     * @return PageRWorkSheet
     */
    public PageRWorkSheet generateNewSheet(PageRWorkSheet sheet, WorkSheetAttr attr, SE.Box2DCase bdc, SE.Helper helper, TemplateElementCase tec) {
		Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();

		byte direction = attr.getDirection();
		// Must be set before isOpenGroupBreak and generateNoHiddenColumnRowReport, which both
		// branch on it.
		isRowBreak = direction == 0;

		// Repeated indexes come from the attribute alone and do not depend on the bounds set
		// below.
		IntList list = initIndexToCopy(attr, box2DCaseHelper.getOiUnits(bdc));

		startIndex = attr.getStartIndex();
		endIndex = attr.getEndIndex();
		oppoStartIndex = attr.getOppoStartIndex();
		oppoEndIndex = attr.getOppoEndIndex();

		// Runs while the opposite bounds still hold the attribute's values, which it compares with
		// template cell coordinates; freshOppo overwrites them below.
		isOpenGroupBreak = isOpenGroupBreak(tec, direction);

		// Map the attribute bounds to positions in the computed case; the boolean selects start or
		// end mapping.
		startIndex = box2DCaseHelper.fresh(bdc, startIndex, true);
		endIndex = box2DCaseHelper.fresh(bdc, endIndex, false);
		// A range mapping to one position has nothing to split, so the sheet is returned as given,
		// without removing zero-size units.
		if (startIndex == endIndex) {
			return sheet;
		}

		oppoStartIndex = box2DCaseHelper.freshOppo(bdc, oppoStartIndex, true);
		oppoEndIndex = box2DCaseHelper.freshOppo(bdc, oppoEndIndex, false);

		// Needs the mapped bounds, so it follows fresh; e.g. bounds 0..9 with count 3 give 9 / 3 +
		// 1 = 4 units per group.
		divideCount = initBreakCount(attr);//要按几行/列重复

		// All later steps use this trimmed copy as their source.
		PageRWorkSheet sheet1 = generateNoHiddenColumnRowReport(sheet, helper.getCellHelper());//去掉分栏范围内大小为0的行列

		// With neither count set, initBreakCount gives -1 and only the trimming applies.
		if (divideCount <= 0) {
			return sheet1;
		}

		return startBreak(sheet1, bdc, list, attr, helper);
	}
    //生成去掉分栏范围内大小为0的行列后的sheet
    private PageRWorkSheet generateNoHiddenColumnRowReport(PageRWorkSheet sheet, CellHelper helper) {
		// Starts from a copy with the source's settings and no cells; its size lists lose the
		// zero-size units.
		PageRWorkSheet sheet1 = initNewSheet(sheet);

		Iterator iterator = sheet.cellIterator();

		int startIndex = this.startIndex;
		int endIndex = this.endIndex;
		int oppoStartIndex = this.oppoStartIndex;
		int oppoEndIndex = this.oppoEndIndex;

		// In a column break the break range is columns, so the bounds are swapped and the row
		// array covers the opposite range instead.
		if (!isRowBreak) {
			startIndex = this.oppoStartIndex;
			endIndex = this.oppoEndIndex;
			oppoStartIndex = this.startIndex;
			oppoEndIndex = this.endIndex;
		}
		// One entry per source unit: 1 keeps it, 0 marks a zero-size unit inside the bounds, which
		// is also removed from the new sheet's size list.
		int[] addRow = getColRowHeightIntArray(sheet1.getRowHeightList_DEC(), sheet.getRowCount(), startIndex, endIndex); //addRow是在startIndex和endIndex之间的为0的行
		int[] addCol = getColRowHeightIntArray(sheet1.getColumnWidthList_DEC(), sheet.getColumnCount(), oppoStartIndex, oppoEndIndex);
		while (iterator.hasNext()) {
			ResultCellElement cellElement = null;

			try {
				// Works on clones so the source sheet's cells keep their positions.
				cellElement = (ResultCellElement)((ResultCellElement)iterator.next()).clone();
			} catch (CloneNotSupportedException ignore) {

			}
			int index = helper.getIndex(cellElement);
			int oppositeIndex = helper.getOppositeIndex(cellElement);

			int row = cellElement.getRow();
			int column = cellElement.getColumn();
			// A cell whose start lies outside either range, judged by the unswapped fields, is
			// copied at its original position.
			if (isOutPart(index, oppositeIndex)) {
				sheet1.addCellElement(cellElement);
				continue;
			}

			// A cell starting on a removed row or column is dropped; others move back by the
			// removed units before them, e.g. addRow 1,0,1,0,1 moves row 4 to row 2.
			if (addRow[row] != 0 && addCol[column] != 0) {
				int newRow = row - getZeroCount(addRow, row);
				int newCol = column - getZeroCount(addCol, column);
				cellElement.setRow(newRow);//这里row和column都是从0开始
				cellElement.setColumn(newCol);
				sheet1.addCellElement(cellElement);
			}
		}
		return sheet1;

	}

    
    /**
     * Tests only the cell's start against both inclusive ranges; a cell starting inside but
     * spanning out still counts as inside.
     */
    private boolean isOutPart(int index, int oppositeIndex) {
		return index < startIndex || index > endIndex || oppositeIndex > oppoEndIndex || oppositeIndex < oppoStartIndex;
	}


    
    
    //得到0,1的int[]，1代表保留这一行;0代表处在分页范围内，高度为0的行，并从sizeList中移除这些行
	private int[] getColRowHeightIntArray(DynamicUnitList sizeList, int length, int startIndex, int endIndex) {
		//addRow是在startIndex和endIndex之间的为0的行
		int[] addRow = new int[length];
		// Indexes are collected first so the test reads every size at its original index.
		IntList isRemove_De = new IntList();
		for (int i = 0; i < length; i++) {
			if (isNeedAddToZero(startIndex, endIndex, i, sizeList.get(i).equal_zero())) {
				addRow[i] = 0;
				isRemove_De.add(i);
			} else {
				addRow[i] = 1;
			}
		}
		
		// Removing from the highest index down keeps lower indexes in place; removing 2 before 5
		// would make the second call hit the old index 6.
		for (int i = isRemove_De.size() - 1; i >= 0; i--) {
			sizeList.remove(isRemove_De.get(i));
		}

		return addRow;
	}

   //startIndex和endIndex之间大小为0的行列
	private boolean isNeedAddToZero(int startIndex, int endIndex, int index, boolean be_zero) {
		return be_zero && index >= startIndex && index <= endIndex;
	}

    //获得row之前高度为0的行的数量
	private int getZeroCount(int[] addRow, int row) {
		int count = 0;
		for (int i = 0; i < row; i++) {
			if (addRow[i] == 0) {
				count++;
			}
		}
		return count;
	}

    //如果设置了最大分页数，分页数直接设置为它。否则，分页数=(endIndex - startIndex) / 每页分多少行列 + 1
	private int initBreakCount(WorkSheetAttr attr) {
		// maxCount is used directly as the units per group.
		if (attr.getMaxCount() > 0) {
			return attr.getMaxCount();
		}
		// Otherwise, e.g. range 0..9 with count 3 gives 9 / 3 + 1 = 4 units per group, and
		// startBreak then finds 9 / 4 + 1 = 3 groups.
		if (attr.getCount() > 0) {
			return (endIndex - startIndex) / attr.getCount() + 1;
		}
		// -1 makes generateNewSheet stop after trimming.
		return -1;
	}

    /**
     * @param sheet sheet处理后的sheet
     * @param attr WorkSheetAttr
     * @param bdc Box2DCase
     * @param helper Helper
     * @return PageRWorkSheet
     */
	private PageRWorkSheet startBreak(PageRWorkSheet sheet, SE.Box2DCase bdc, IntList list, WorkSheetAttr attr, SE.Helper helper) {

		CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
		CellHelper cellHelper = helper.getCellHelper();
		Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();

		// E.g. range 0..9 with 4 units per group gives 3 groups.
		length = (endIndex - startIndex) / divideCount + 1;

		// 只有一组时不需要分栏
		if (length == 1) {
			return sheet;
		}

		oppoLength = oppoEndIndex - oppoStartIndex + 1;
		// E.g. 10 units with 4 per group leave 2 in the last group; 0 means the last group is
		// full.
		blankCell = (endIndex - startIndex + 1) % divideCount;//最后一组的余数

		// Cells go into a fresh empty sheet; the trimmed sheet stays the source.
		PageRWorkSheet sheet1 = initNewSheet(sheet);

		// Must follow the assignment of length, which initGroupBreak reads; the empty
		// ColumnRowGroupBreak is used only on paths that skip it when isOpenGroupBreak is false.
		ColumnRowGroupBreak crgb = isOpenGroupBreak ? initGroupBreak(box2DCaseHelper, bdc) : new ColumnRowGroupBreak();

		DynamicUnitList sizeList = cellElementCaseHelper.getSizeList(sheet);
		DynamicUnitList sizeList1 = cellElementCaseHelper.getSizeList(sheet1);

		// Each extra group i gets the sizes of the opposite range at j + i * oppoLength, so every
		// repeated block matches the first.
		for (int i = 1; i < length; i++) {
			for (int j = oppoStartIndex; j < oppoLength + oppoStartIndex; j++){
					sizeList1.set(j + i * oppoLength, sizeList.get(j));
			}
		}
		Iterator iterator = sheet.cellIterator();

		// Each cell is routed by processEachCell, which may also queue cells into the two lists.
		while (iterator.hasNext()) {
			ResultCellElement eachCellElement = (ResultCellElement)iterator.next();
			processEachCell(cellHelper, sheet1, list, sheet, eachCellElement, crgb);
		}


		// Blanks are added only when the last group is short and the attribute asks for them.
		if (blankCell != 0 && attr.isShowBlank()) {
			fullFillBlank(helper, sheet, sheet1, cellHelper, crgb);
		}
		
		// Runs after all cells are placed; the queued cells were already added once and are now
		// added again as stretched versions.
		sortCeInLineToExpand(cellHelper, sheet1, uponBreakCellList);//对横向分页上方格式内容进行处理
		sortCeInLineToExpand(cellHelper, sheet1, bottomBreakCellList);//对竖向分页下方格式区域内容进行处理

		return sheet1;
	}
	
	/**
	* 按照同行 不同列对横向分离组内的内容排序，并进行合并处理
	 * @param helper CellHelper
	 * @param sheet2 sheet
	 * @param breakList List
	 */
	private void sortCeInLineToExpand(CellHelper helper, PageRWorkSheet sheet2, List<CellElement> breakList) {
		// Groups queued cells by break-axis index; each list keeps queue order, which follows the
		// source sheet's cell iterator.
		HashMap<Integer, List> map = new HashMap<Integer, List>();
		for (int i = 0; i < breakList.size(); i++) {
			CellElement tempCell = breakList.get(i);
			Integer row = helper.getIndex(tempCell);
			if (map.containsKey(row)) {
				map.get(row).add(tempCell);
			} else {
				List list = new ArrayList();
				list.add(tempCell);
				map.put(row, list);
			}
		}

		Set<Map.Entry<Integer, List>> entrySet = map.entrySet();
		// Each set of cells sharing an index is stretched as one row of pieces.
		for (Map.Entry<Integer, List> entry : entrySet) {
			List value = entry.getValue();
			expandOuterCellSpan(helper, sheet2, value);
		}
	}
	
	/**
	* 将同一行的单元格按比例扩展到所有分栏的宽度上
	 * @param helper 
	 * @param sheet2
	 * @param list
	 */
	private void expandOuterCellSpan(CellHelper helper, PageRWorkSheet sheet2, List<CellElement> list) {
		int totalSpan = 0;//out element's width
		int left = 0;//第一个单元格超出起始列的差值
		int top = 0;//最后一个单元格超出结束列的差值
		int index = list.size();

		// 处理第一个和最后一个单元格
		for (int i = 0; i < index; i++) {
			CellElement cellElement = list.get(i);
			int itemSpan = helper.getOppositeSpan(cellElement);// cell的宽度

			if (i == 0) {
				left = helper.getOppositeIndex(cellElement) - oppoStartIndex;
			}
			if (i == index - 1) {
				top = helper.getOppositeIndex(cellElement) + itemSpan - 1 - oppoEndIndex;
			}
			totalSpan += itemSpan;
		}

		// E.g. 3 groups of width 4, range 0..3, cells at 0 span 2 and 2 span 2: left 0, top 2 + 2
		// - 1 - 3 = 0, totalWidth 12.
		int totalWidth = length * oppoLength - left + top;
		int widthInBreakSheet = 0;//out element's width in prefect print cell
		int differentWidth = 0;//different with the end breaksheet

		// Each cell gets a share proportional to its span and moves by the growth of earlier
		// cells; in the example the first takes 6 at 0 (growth 4), the last takes 12 - 6 = 6 at 2
		// + 4 = 6.
		for (int i = 0; i < list.size(); i++) {
			CellElement cell = list.get(i);
			int itemSpan = helper.getOppositeSpan(cell);
			int expandWidth = expandAndMoveCell(cell, helper, sheet2, i, index, totalWidth, widthInBreakSheet, totalSpan, differentWidth);
			widthInBreakSheet += expandWidth;
			differentWidth += expandWidth - itemSpan;
		}

	}

	private int expandAndMoveCell(CellElement cell, CellHelper helper, PageRWorkSheet sheet, int i, int index, int totalWidth, int widthInBreakSheet,
			int totalSpan, int differentWidth) {
		int row = helper.getIndex(cell);
		int col = helper.getOppositeIndex(cell);
		int cellRowSpan = helper.getSpan(cell);
		int cellColumnSpan = helper.getOppositeSpan(cell);

		int occupyColumnSpan = 0;
		// The last cell takes what remains, so the shares always add up to totalWidth despite
		// truncation.
		if (i == index - 1) {
			occupyColumnSpan = totalWidth - widthInBreakSheet;
		} else {
			// The product is an int and the division is in double, then truncated; e.g. 12 * 2 /
			// 4.0 gives 6.
			occupyColumnSpan = (int)(totalWidth * cellColumnSpan / (totalSpan * 1.0));
		}
		// The piece keeps its index and break-axis span, moves along the opposite axis by
		// differentWidth, and gets the new opposite span.
		ResultCellElement tempCell = (ResultCellElement)helper.derive(cell, col + differentWidth, row, occupyColumnSpan, cellRowSpan);
		sheet.addCellElement(tempCell);
		return occupyColumnSpan;
	}

	/**
	 * Here sheet is the sheet being built and sheet1 the source, the reverse of the names in
	 * startBreak.
	 */
	private void processEachCell(CellHelper helper, PageRWorkSheet sheet,  IntList list, PageRWorkSheet sheet1,
			ResultCellElement cellElement, ColumnRowGroupBreak crgb) {
		boolean isCellExpandAble = isCellExpandable(cellElement);
		int index = helper.getIndex(cellElement);
		int oppositeIndex = helper.getOppositeIndex(cellElement);
		int cellRowSpan = helper.getSpan(cellElement);
		int cellColumnSpan = helper.getOppositeSpan(cellElement);

		// Exactly one of the three branches runs, since the tests cover indexes below, within and
		// above the inclusive range.
		if (index < startIndex) {
			dealWithUpAndLeft(list, index, oppositeIndex, helper, cellElement, cellRowSpan, cellColumnSpan,
					isCellExpandAble, sheet, crgb);
		}//重复

		if (index >= startIndex && index <= endIndex) {
			dealWithCenter(index, oppositeIndex, helper, cellRowSpan, cellColumnSpan, crgb, sheet1, sheet, cellElement);
		}//填充

		if (index > endIndex) {
			dealWithDownAndRight(list, index, oppositeIndex, helper, cellElement, cellRowSpan, cellColumnSpan, sheet, isCellExpandAble);
		}//重复
	}

	/**
	 * @param cellElement 单元格
	 * @return 是否扩展
	 */
	private boolean isCellExpandable(CellElement cellElement) {
		// A row break tests the horizontal extend flag and a column break the vertical one; a cell
		// with no expand attribute counts as not extendable.
		CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();

		if (cellExpandAttr != null) {
			if (isRowBreak) {
				return CellExpandAttr.horizontalExtendable(cellExpandAttr.getExtendable());
			}
			return CellExpandAttr.verticalExtendable(cellExpandAttr.getExtendable());
		}
		return false;
	}

	private void fullFillBlank(SE.Helper helper, PageRWorkSheet sheet, PageRWorkSheet sheet1, CellHelper cellHelper,
			ColumnRowGroupBreak crgb) {
		// One blank per opposite unit of the range, modelled on the source cell found at endIndex
		// on that unit; a unit with no model cell gets no blanks.
		for (int row = 0; row < oppoLength; row++) {
			ResultCellElement beReplicatedCell;
			try {
				ResultCellElement tempCell = helper.getExampleCellByEndIndex(sheet, endIndex, row + oppoStartIndex);//sheet中用于补空白的样例单元格
				if (tempCell == null) {
					continue;
				}
				// The clone keeps the model's formatting but has no value and no merge, so each
				// blank covers one unit; if cloning fails, a default cell is used and the error
				// logged.
				beReplicatedCell = (ResultCellElement)tempCell.clone();//被复制的单元格
				beReplicatedCell.setValue(null);
				beReplicatedCell.setRowSpan(1);
				beReplicatedCell.setColumnSpan(1);//改为单个单元格
			} catch (CloneNotSupportedException e) {
				beReplicatedCell = new DefaultPageCellElement();
				FRContext.getLogger().error(e.getMessage(), e);
			}
			
			// With group break, the position moves back by group_move_back_length for each whole
			// group_length between this unit and the end of the range.
			int offset = isOpenGroupBreak ? (oppoLength - row - 1) / crgb.getGroup_length() * crgb.getGroup_move_back_length() : 0;
			
			// Fills the last group's empty slots from blankCell to divideCount - 1; e.g. start 0,
			// 4 per group and 2 left over fill indexes 2 and 3 at opposite offset (length - 1) *
			// oppoLength.
			for (int col = blankCell; col < divideCount; col++) {//填补最后一组未满的空位
				sheet1.addCellElement((ResultCellElement)cellHelper.derive(
								beReplicatedCell,
								oppoStartIndex + row + (length - 1) * oppoLength - offset,
								col + startIndex));
			}
		}
	}

	private ColumnRowGroupBreak initGroupBreak(Box2DCaseHelper helper, SE.Box2DCase bdc) {
		int[] oppoOiUnits = helper.getOppoOiUnits(bdc);//每一列的组序号
		int group_count = -1;
		HashMap<Integer, Integer> oiUnitsHashMap = new HashMap<Integer, Integer>();
		// Counts occurrences of each value in the opposite array within the range; e.g. values
		// 0,0,0,3,3,3 give 2 distinct values and a largest count of 3, and with 3 groups the first
		// constructor argument is 2 * 2 = 4.
		for (int i = 0; i < oppoOiUnits.length; i++) {//只统计oppoStartIndex到oppoEndIndex范围内的oppoOiUnits
			if (i < oppoStartIndex || i > oppoEndIndex) {
				continue;
			}
			Integer _oiUnit = new Integer(oppoOiUnits[i]);
			int _oiUnitNum = 1;
			if (oiUnitsHashMap.containsKey(_oiUnit)) {
				_oiUnitNum = ((Integer)oiUnitsHashMap.get(_oiUnit)).intValue();
				_oiUnitNum++;
			}
			oiUnitsHashMap.put(_oiUnit, new Integer(_oiUnitNum));
			group_count = Math.max(group_count, _oiUnitNum);
		}
		return new ColumnRowGroupBreak(oiUnitsHashMap.size() * (length - 1), oiUnitsHashMap.size(), oppoOiUnits, oppoStartIndex, oppoEndIndex, group_count);
	}

	private boolean validCopy(IntList list, int index, int oppositeIndex) {
		// A unit is repeated only if initIndexToCopy listed it and the cell starts inside the
		// opposite range.
		return list.contain(index) && (oppositeIndex >= oppoStartIndex && oppositeIndex <= oppoEndIndex);
	}

	private void dealWithUpAndLeft(IntList list, int index, int oppositeIndex, CellHelper helper,
			ResultCellElement cellElement, int cellRowSpan, int cellColumnSpan, boolean isCellExpandAble,
			PageRWorkSheet sheet, ColumnRowGroupBreak crgb) {

		ResultCellElement addedCell = null;

		// Listed units are copied once per group by copyTitle, which adds the cells itself, hence
		// the early return.
		if (validCopy(list, index, oppositeIndex)) {
			copyTitle(cellElement, helper, addedCell, index, oppositeIndex, cellRowSpan, cellColumnSpan, sheet);
			return;
		}

		// Left of the opposite range: an extendable cell reaching past its end is widened by
		// (length - 1) * oppoLength to cover every group; otherwise it keeps its width and its
		// break-axis span goes through executeSpanOfUnconveredTitle.
		if (oppositeIndex < oppoStartIndex) {// 列在打印范围左侧
			if (oppositeIndex + cellColumnSpan >= oppoStartIndex + oppoLength && isCellExpandAble) {// 跨过打印范围，且可扩展
				addedCell = (ResultCellElement)helper.derive(cellElement,
						oppositeIndex, index, cellColumnSpan + (length * oppoLength - oppoLength), cellRowSpan);//直接合并后面的列
			} else {
				addedCell = (ResultCellElement)helper.derive(cellElement,
						oppositeIndex, index, cellColumnSpan, executeSpanOfUnconveredTitle(cellRowSpan));
			}

		} else if (oppositeIndex > oppoEndIndex) {// 列在打印范围右侧
			// Right of the opposite range: shifted past the extra groups by (length - 1) *
			// oppoLength.
			int newRow = executeSpanOfUnconveredTitle(cellRowSpan);
			addedCell = (ResultCellElement)helper.derive(cellElement,
					oppositeIndex + (length * oppoLength - oppoLength), index, cellColumnSpan, newRow);
		} else {//列在打印范围内
            addedCell = dealCrossUpAndLeft(list, index, oppositeIndex, helper, cellElement, cellRowSpan, cellColumnSpan, isCellExpandAble, sheet, crgb);
		}
		sheet.addCellElement(addedCell);
	}

	//跨过分栏区域的单元格，span按分栏后的区域重新计算
	private int executeSpanOfUnconveredTitle(int cellRowSpan) {
		// Spans up to divideCount * (length - 1) are kept; longer ones lose that amount and gain
		// the unused slots of a short last group, e.g. 4 per group, 3 groups, blankCell 2: span 12
		// becomes 12 - 8 + 2 = 6.
		int noCompleteSpan = divideCount * (length - 1);

		if (cellRowSpan <= noCompleteSpan) {
			return cellRowSpan;
		}
		
		int cellRowSpan_tmp = cellRowSpan - noCompleteSpan;
		if(blankCell!=0){
			cellRowSpan_tmp = cellRowSpan_tmp+divideCount-blankCell;
		}
		return cellRowSpan_tmp;
	}

	private boolean getExpandAttr(ResultCellElement cellElement) {
		// True when the cell has no expand attribute or its direction is 2.
		if (cellElement.getCellExpandAttr() == null
				|| cellElement.getCellExpandAttr().getDirection() == 2) {
			return true;
		} else {
			return false;
		}
	}

	private ResultCellElement dealCrossUpAndLeft(IntList list, int index, int oppositeIndex, CellHelper helper,
			ResultCellElement cellElement, int cellRowSpan, int cellColumnSpan, boolean isCellExpandAble,
			PageRWorkSheet sheet, ColumnRowGroupBreak crgb) {
		ResultCellElement addedCell = null;
		// An extendable cell covering the whole opposite range becomes one cell across all groups.
		if (cellColumnSpan >= oppoLength && isCellExpandAble) {// 覆盖整个打印范围，且可扩展
			addedCell = (ResultCellElement)helper.derive(cellElement, oppositeIndex, index,
                    cellColumnSpan + (length * oppoLength - oppoLength), cellRowSpan);//直接合并后面所有列
		} else {
			boolean isExpandable = getExpandAttr(cellElement);
			if (isOpenGroupBreak) {
				// With group break, a cell with no expand direction, or direction 2, is copied
				// into every group.
				if (isExpandable) {
					copyTitle(cellElement, helper, addedCell, index, oppositeIndex, cellRowSpan, cellColumnSpan, sheet);
                } else {
					// Otherwise it moves by its group number times group_move_back_length; past
					// oppoLength / group_count (integer division) its span is rescaled, e.g. span
					// 4, group_length 2, 3 groups gives 4 / 2 * 6 = 12, else it widens by
					// group_move_back_length.
					int newColumn = oppositeIndex + crgb.getGroupIdByIndex(oppositeIndex) * crgb.getGroup_move_back_length();
					if (cellColumnSpan > oppoLength / crgb.getGroup_count()) {
						addedCell = (ResultCellElement)helper
								.derive(cellElement, newColumn, index,
										cellColumnSpan / crgb.getGroup_length() * (length * crgb.getGroup_length()), cellRowSpan);
					} else {
						addedCell = (ResultCellElement)helper.derive(cellElement, newColumn, index,
								cellColumnSpan + crgb.getGroup_move_back_length(), cellRowSpan);
					}
				}

			} else {//不分组
				// Without group break the cell stays in place and is queued so
				// sortCeInLineToExpand can stretch it with the others on its index.
				addedCell = (ResultCellElement)helper.derive(cellElement,
						oppositeIndex, index, cellColumnSpan, cellRowSpan);
				uponBreakCellList.add(addedCell);
			}
		}
		
		return addedCell;
	}

	/**
	 * @param cellElement
	 *            当前列
	 * @param helper
	 *            CellHelper
	 * @param addedCell
	 *            ResultCellElement
	 * @param index
	 *            row
	 * @param oppositeIndex
	 *            col
	 * @param cellRowSpan
	 *            当前列的所有行数
	 * @param cellColumnSpan
	 *            当前列列数
	 * @param sheet
	 *            PageRWorkSheet
	 */
	private void copyTitle(ResultCellElement cellElement, CellHelper helper, ResultCellElement addedCell,
			int index, int oppositeIndex, int cellRowSpan, int cellColumnSpan, PageRWorkSheet sheet) {
		// One copy per group at offsets 0, oppoLength, 2 * oppoLength and so on; e.g. 3 groups of
		// width 4 give 0, 4 and 8. Assigning addedCell here leaves the caller's variable
		// unchanged.
		for (int i = 0; i < length * oppoLength; i += oppoLength) {
			addedCell = (ResultCellElement)helper.derive(cellElement, oppositeIndex + i, index, cellColumnSpan,
					cellRowSpan);
			sheet.addCellElement(addedCell);
		}
	}

	private int getOuterCellSpan(int index, int cellRowSpan) {
		// A cell starting at or before the range start and reaching endIndex or beyond is cut to
		// one group's height, divideCount.
		if (index <= startIndex && index + cellRowSpan >= endIndex) {
			return divideCount;
		} else {
			return cellRowSpan;
		}
	}
	
	private void dealCenterNoneGroup(int index, int oppositeIndex, CellHelper helper, int cellRowSpan, int cellColumnSpan, ColumnRowGroupBreak crgb, PageRWorkSheet sheet, PageRWorkSheet sheet1, ResultCellElement cellElement) {
		// Groups of the cell's first and last unit; e.g. start 2, 4 per group, index 7 with span 1
		// gives group 1 for both.
		int onePageStartRow = (index - startIndex) / divideCount;
		int onePageEndRow = (index + cellRowSpan - 1 - startIndex) / divideCount;

		if (onePageStartRow >= onePageEndRow) {//不跨分栏
			// Within one group the opposite position moves by group * oppoLength and the index
			// becomes the offset in the group: the example with width 3 and opposite 1 goes to 1 +
			// 3 = 4 and index 2 + 5 % 4 = 3.
			int resultRow = oppositeIndex + onePageStartRow * oppoLength;
			int resultColumn = startIndex + (index - startIndex) % divideCount;
			ResultCellElement resultCell = (ResultCellElement)helper.derive(cellElement, resultRow, resultColumn);
			// Several source units can land on one target unit, so the target keeps the larger of
			// its current size and the source unit's size.
			if (isRowBreak) {
				long maxRowHeight = Math.max(sheet1.getRowHeight(resultColumn).toFU(), sheet.getRowHeight(cellElement.getRow()).toFU());
				sheet1.getRowHeightList_DEC().setToFU(resultColumn, maxRowHeight);
			} else {
				long maxRowWidth = Math.max(sheet1.getColumnWidth(resultColumn).toFU(), sheet.getColumnWidth(cellElement.getColumn()).toFU());
				sheet1.getColumnWidthList_DEC().setToFU(resultColumn, maxRowWidth);
			}

			sheet1.addCellElement(resultCell);
		} else {//当前单元格跨过分栏
			// Split across groups: each piece ends at its group's end, the last takes the rest;
			// e.g. start 0, 4 per group, index 2 span 3 gives span 2 at index 2 in group 0, then
			// span 1 at index 0 in group 1.
			int startIndex_tmp = index;
			int divideCount_Total = cellRowSpan;
			for (int j = onePageStartRow; j <= onePageEndRow; j++) {//逐个分栏拆分单元格
				// The test uses the full span, not the units still left.
				if (startIndex_tmp + cellRowSpan > this.startIndex + (j + 1) * this.divideCount) {
					int resultRow = oppositeIndex + j * oppoLength;
					int column = this.startIndex + (startIndex_tmp - this.startIndex) % this.divideCount;

					int blankNum = 0;
					// blankNum trims a piece to the units left when a long cell reaches here near
					// its end: index 0 span 6 first gives 4, then 0 + 6 > 8 fails but 4 + 6 > 8
					// holds with 2 left, so blankNum 2 and span 4 - 0 - 2 = 2.
					if (cellRowSpan > this.divideCount) {
						if (divideCount_Total > 0 && divideCount_Total < this.divideCount) {
							blankNum = this.divideCount - divideCount_Total;
						}
					}
					int divideCount_Total_Tmp = this.divideCount - (startIndex_tmp - this.startIndex) % this.divideCount - blankNum;

					sheet1.addCellElement((ResultCellElement)helper.derive(cellElement, resultRow, column, cellColumnSpan, divideCount_Total_Tmp));

					// The next piece starts at the next group's first unit, and the placed units
					// are taken off what remains.
					startIndex_tmp = this.startIndex + (j + 1) * this.divideCount;
					divideCount_Total -= divideCount_Total_Tmp;
				} else {
					int resultRow = oppositeIndex + j * oppoLength;
					int column = this.startIndex + (startIndex_tmp - this.startIndex) % this.divideCount;
					sheet1.addCellElement((ResultCellElement)helper.derive(cellElement, resultRow, column, cellColumnSpan, index + cellRowSpan - startIndex_tmp));
				}
			}
		}
	}
	
	private void dealWithCenter(int index, int oppositeIndex, CellHelper helper, int cellRowSpan, int cellColumnSpan,
			ColumnRowGroupBreak crgb, PageRWorkSheet sheet, PageRWorkSheet sheet1, ResultCellElement cellElement) {
		// Left of the opposite range: placed once at its own position; a cell covering the break
		// range shrinks to divideCount through getOuterCellSpan.
		if (oppositeIndex < oppoStartIndex) {//在打印范围左侧
			sheet1.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex, index,
					cellColumnSpan, getOuterCellSpan(index, cellRowSpan)));
		} else if (oppositeIndex >= oppoStartIndex && oppositeIndex <= oppoEndIndex) {
			if (isOpenGroupBreak) {
				// The product page_id * oppoLength is taken before dividing by group_count; the
				// index becomes the offset within the group.
				int group_id = crgb.getGroupIdByIndex(oppositeIndex);
				int page_id = (index - startIndex) / divideCount;
				sheet1.addCellElement((ResultCellElement)helper.derive(cellElement,
						oppositeIndex + group_id * crgb.getGroup_move_back_length() + page_id * oppoLength/ crgb.getGroup_count(),
						startIndex + (index - startIndex) % divideCount));
			} else {
				dealCenterNoneGroup(index, oppositeIndex, helper, cellRowSpan, cellColumnSpan, crgb, sheet, sheet1, cellElement);
			}
		} else if (oppositeIndex > oppoEndIndex) {//在打印范围右侧
			// Right of the opposite range: shifted past the extra groups; a single-unit cell is
			// repeated from its index to the first group's last, e.g. start 2, 4 per group, index
			// 3 fills 3, 4 and 5; a longer cell gets span divideCount.
			int newColumn = oppositeIndex + (length - 1) * oppoLength;
			if (cellRowSpan <= 1) {
				for (int i = 0; i < divideCount; i++) {
					if (index + i <= startIndex + divideCount - 1) {
						sheet1.addCellElement((ResultCellElement)helper.derive(cellElement,
								newColumn, index + i,cellColumnSpan, cellRowSpan));
					}
				}
			} else {
				sheet1.addCellElement((ResultCellElement)helper.derive(cellElement, newColumn, index,
							cellColumnSpan, divideCount));
			}
		}
	}

	private void dealWithDownAndRight(IntList list, int index, int oppositeIndex, CellHelper helper,
			ResultCellElement cellElement, int cellRowSpan, int cellColumnSpan, PageRWorkSheet sheet,
			boolean isCellExpandAble) {
		// Indexes after the range map to startIndex + divideCount + (index - endIndex - 1), right
		// after the first group: start 0, end 9, 4 per group send 10 to 4; listed units get one
		// copy per group.
		if (validCopy(list, index, oppositeIndex)) {
			for (int i = 0; i < length; i++) {
				sheet.addCellElement((ResultCellElement)helper.derive(
								cellElement,
								oppositeIndex + i * oppoLength,
								startIndex + divideCount + (index - endIndex - 1), cellColumnSpan, cellRowSpan));
			}
		} else {
			ResultCellElement addedCell = null;
			// Left of the opposite range: widened across all groups only when it reaches past the
			// range and can extend.
			if (oppositeIndex < oppoStartIndex) {//在打印范围左侧
				
				if (oppositeIndex + cellColumnSpan >= oppoStartIndex + oppoLength && isCellExpandAble) {// 合并后面的列
					addedCell = (ResultCellElement)helper.derive(cellElement,oppositeIndex, index - endIndex - 1 + startIndex + divideCount,
                            cellColumnSpan + (length * oppoLength - oppoLength), cellRowSpan);
				} else {
					addedCell = (ResultCellElement)helper.derive(cellElement, oppositeIndex, index - endIndex - 1 + startIndex + divideCount,
							cellColumnSpan, cellRowSpan);
				}
			}
			else if (oppositeIndex > oppoEndIndex) {
				addedCell = (ResultCellElement)helper.derive(cellElement, oppositeIndex
										+ (length * oppoLength - oppoLength),
								index - (endIndex - startIndex + 1) + divideCount, cellColumnSpan, cellRowSpan);
			}
			else {
				// Inside the opposite range: an extendable full-width cell spans all groups; with
				// group break the cell stays as is; otherwise it is also queued for stretching.
				if (cellColumnSpan >= oppoLength && isCellExpandAble) {
                    addedCell = (ResultCellElement)helper.derive(cellElement,
								oppositeIndex, startIndex + divideCount + (index - endIndex - 1),
								cellColumnSpan + (length * oppoLength - oppoLength), cellRowSpan);
				} else if (isOpenGroupBreak) {
					addedCell = (ResultCellElement)helper
							.derive(cellElement, oppositeIndex, startIndex + divideCount + (index - endIndex - 1),
									cellColumnSpan, cellRowSpan);
                } else {
					addedCell = (ResultCellElement)helper
							.derive(cellElement, oppositeIndex, startIndex + divideCount + (index - endIndex - 1),
									cellColumnSpan, cellRowSpan);
					bottomBreakCellList.add(addedCell);
				}
			}
            sheet.addCellElement(addedCell);

        }
	}

	/**
	 * 模板中是否有扩展方向与分栏方向不同、且正好覆盖整个对向范围的单元格
	 */
	private boolean isOpenGroupBreak(TemplateElementCase tec, byte direction) {
		// Reads the isRowBreak field, which must be set first. Any template cell whose expand
		// direction is neither 2 nor the break direction and whose columns (row break) or rows
		// (column break) exactly match the opposite bounds turns the group break on.
		Iterator iterator = tec.cellIterator();

		while (iterator.hasNext()) {
			TemplateCellElement templateCellElement = (TemplateCellElement)iterator.next();
			if (templateCellElement.getCellExpandAttr() != null) {
				if (templateCellElement.getCellExpandAttr().getDirection() != 2
						&& templateCellElement.getCellExpandAttr().getDirection() != direction) {
					if (isRowBreak) {
						if (templateCellElement.getColumn() == oppoStartIndex
								&& (templateCellElement.getColumn() + templateCellElement.getColumnSpan() - 1) == oppoEndIndex) {
							return true;
						}
					}
                     else if (templateCellElement.getRow() == oppoStartIndex
							&& (templateCellElement.getRow() + templateCellElement.getRowSpan() - 1) == oppoEndIndex) {
                        return true;
                     }
				}
			}
		}
		return false;
	}

	//需要重复的行列
	private IntList initIndexToCopy(WorkSheetAttr attr, int[] oiUnits) {
		IntList indexsToCopy = new IntList();
		// An empty attribute string means nothing is repeated.
		if (attr.getIndexsToCopy().length() == 0) {
			return indexsToCopy;
		}
		// Comma-separated decimal values; each positive v is 1-based and selects every unit j from
		// v - 1 up whose oiUnits entry equals v - 1, e.g. v 2 with oiUnits 0,1,1,2 selects 1 and
		// 2; values of 0 or less are skipped.
		IntList rowsToCopy = IntList.toIntListDecimal(attr.getIndexsToCopy(), ',');
		for (int i = 0; i < rowsToCopy.size(); i++) {
			if (rowsToCopy.get(i) > 0) {
				for (int j = rowsToCopy.get(i) - 1, size = oiUnits.length; j < size; j++) {
					if (oiUnits[j] == rowsToCopy.get(i) - 1) {
						indexsToCopy.add(j);
					}
				}
			}
		}

		return indexsToCopy;
	}


	/**
	 * Bounds of -1 or below fall back to the first unit and to the sheet's last unit; the divide
	 * count follows initBreakCount's formula but is 0 when neither count is set.
	 */
	private ColumnRowBreakFT freshBreakStartEnd(WorkSheetAttr attr, SE.Helper helper, SE.Box2DCase bdc, PageRWorkSheet sheet) {
		int startIndex, endIndex;
		int divideCount = 0;
		Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
		CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();

		//未设置时从0开始
		if (attr.getStartIndex() > -1) {
			startIndex = box2DCaseHelper.fresh(bdc, attr.getStartIndex(), true);
		} else {
			startIndex = 0;
		}

		if (attr.getEndIndex() > -1) {
			endIndex = box2DCaseHelper.fresh(bdc, attr.getEndIndex(), false);
		} else {
			endIndex = cellElementCaseHelper.getUnitSize(sheet) - 1;
		}

		if (attr.getMaxCount() > 0) {
			divideCount = attr.getMaxCount();
		} else if (attr.getCount() > 0) {
			divideCount = (endIndex - startIndex) / attr.getCount() + 1;
		}

		return new ColumnRowBreakFT(startIndex, endIndex, divideCount);
	}

	/**
	 * Holds the three values returned by freshBreakStartEnd.
	 */
	private class ColumnRowBreakFT {
		int startIndex;
		int endIndex;
		int divideCount;

		public ColumnRowBreakFT() {
			super();
		}

		public ColumnRowBreakFT(int startIndex, int endIndex, int divideCount) {
			super();
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.divideCount = divideCount;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		public int getEndIndex() {
			return endIndex;
		}

		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}

		public int getDivideCount() {
			return divideCount;
		}

		public void setDivideCount(int divideCount) {
			this.divideCount = divideCount;
		}

	}

	//////////旧算法
	private void processLeftPart(IntList list, int index, CellHelper helper, int j, int length, PageRWorkSheet sheet,
			int oppositeIndex, ResultCellElement cellElement) {
		// j is the opposite unit count of the whole sheet; listed units are copied at each group
		// offset z * j, others are added as the original cell object.
		if (list.contain(index)) {
			for (int z = 0; z < length; z++) {
				sheet.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex + z * j, index));// 叠加上长度
			}
		} else {
			sheet.addCellElement(cellElement);
		}
	}

	private void processCenterPart(int index, CellHelper helper, int j, int divideCount, PageRWorkSheet sheet,
			int oppositeIndex, ResultCellElement cellElement, int startIndex, int cellRowSpan, int cellColumnSpan,
			boolean isRowBreak, PageRWorkSheet oldSheet) {
		// Same grouping as dealCenterNoneGroup, with the whole opposite axis as the group width
		// and no blankNum trimming.
		int onePageStartRow = (index - startIndex) / divideCount;
		int onePageEndRow = (index + cellRowSpan - 1 - startIndex) / divideCount;
		if (onePageStartRow >= onePageEndRow) {
			int column = oppositeIndex + onePageStartRow * j;
			int row = startIndex + (index - startIndex) % divideCount;
			ResultCellElement resultCell = (ResultCellElement)helper.derive(cellElement, column, row);
			if (isRowBreak) {
				long maxRowHeight = Math.max(sheet.getRowHeight(row).toFU(), oldSheet.getRowHeight(cellElement.getRow()).toFU());
				sheet.getRowHeightList_DEC().setToFU(row, maxRowHeight);
			} else {
				long maxRowWidth = Math.max(sheet.getColumnWidth(row).toFU(), oldSheet.getColumnWidth(cellElement.getColumn()).toFU());
				sheet.getColumnWidthList_DEC().setToFU(row, maxRowWidth);
			}

			sheet.addCellElement(resultCell);
		} else {
			int startIndex_tmp = index;
			for (int j_tmp = onePageStartRow; j_tmp <= onePageEndRow; j_tmp++) {
				if (startIndex_tmp + cellRowSpan > startIndex + (j_tmp + 1) * divideCount) {
					sheet.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex + j_tmp
							* j, startIndex + (startIndex_tmp - startIndex) % divideCount, cellColumnSpan, divideCount
							- (startIndex_tmp - startIndex) % divideCount));
					startIndex_tmp = startIndex + (j_tmp + 1) * divideCount;
				} else {
					sheet.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex + j_tmp
									* j, startIndex + (startIndex_tmp - startIndex) % divideCount, cellColumnSpan, index
									+ cellRowSpan - startIndex_tmp));
				}
			}
		}
	}

	private void processRightPart(int index, CellHelper helper, int j, int divideCount, PageRWorkSheet sheet,
			int oppositeIndex, ResultCellElement cellElement, int startIndex, int length, int endIndex, IntList list) {
		// Cells after the range move to follow the first group; listed ones are repeated per
		// group.
		if (list.contain(index)) {
			for (int k = 0; k < length; k++) {
				sheet.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex + k * j, index
						- endIndex - 1 + startIndex + divideCount));
			}
		} else {
			sheet.addCellElement((ResultCellElement)helper.derive(cellElement, oppositeIndex, index - endIndex
					- 1 + startIndex + divideCount));
		}
	}

	private void fillEmptyCell(int j, SE.Helper helper, PageRWorkSheet oldSheet, int endIndex, int startIndex,
			int divideCount, CellHelper _cellHelper, PageRWorkSheet newSheet, int length) {
		// Blanks for every opposite unit from 0 to j - 1, with no group offset.
		for (int row = 0; row < j; row++) {// 定点复制最后一个单元格
			ResultCellElement beReplicatedCell;
			try {
				ResultCellElement tempCell = helper.getExampleCellByEndIndex(oldSheet, endIndex, row);//sheet中用于补空白
				if (tempCell == null) {
					continue;
				}
				beReplicatedCell = (ResultCellElement)tempCell.clone();
				beReplicatedCell.setValue(null);
				beReplicatedCell.setRowSpan(1);
				beReplicatedCell.setColumnSpan(1);
			} catch (CloneNotSupportedException e) {
				beReplicatedCell = new DefaultPageCellElement();
				FRContext.getLogger().error(e.getMessage(), e);
			}

			for (int col = (endIndex - startIndex + 1) % divideCount; col < divideCount; col++) {
				newSheet.addCellElement((ResultCellElement)_cellHelper.derive(
								beReplicatedCell,
								row + (length - 1) * j,
								col + startIndex));
			}
		}
	}

	public PageRWorkSheet generateNewSheet_old(PageRWorkSheet sheet, WorkSheetAttr attr, SE.Box2DCase bdc, SE.Helper helper) {
		Box2DCaseHelper box2DCaseHelper = helper.getBox2DCaseHelper();
		CellElementCaseHelper cellElementCaseHelper = helper.getCellElementCaseHelper();
		CellHelper _cellHelper = helper.getCellHelper();

		boolean isRowBreak = attr.getDirection() == 0;

		IntList list = initIndexToCopy(attr, box2DCaseHelper.getOiUnits(bdc));

		ColumnRowBreakFT bf = freshBreakStartEnd(attr, helper, bdc, sheet);
		int startIndex = bf.getStartIndex();
		int endIndex = bf.getEndIndex();
		int divideCount = bf.getDivideCount();

		// Without a divide count the sheet is returned unchanged.
		if (divideCount > 0) {
			int length = (endIndex - startIndex) / divideCount + 1;
			int j = cellElementCaseHelper.getOppoUnitSize(sheet);//对向的行列数

			PageRWorkSheet sheet1 = initNewSheet(sheet);
			sheet1.setCellCase(new DefaultCellCase());

			DynamicUnitList sizeList = cellElementCaseHelper.getSizeList(sheet);
			DynamicUnitList sizeList1 = cellElementCaseHelper.getSizeList(sheet1);

			// Copies the sizes of all j opposite units to each extra group's offset.
			for (int i = 1; i < length; i++) {
				for (int j1 = 0; j1 < j; j1++)
					sizeList1.set(j1 + i * j, sizeList.get(j1));
			}

			iteratorCell(_cellHelper, j, divideCount, length, sheet1, startIndex, endIndex, list, isRowBreak, sheet);

			if ((endIndex - startIndex + 1) % divideCount != 0 && attr.isShowBlank()) {
				//最后一组不够时补齐空位
				fillEmptyCell(j, helper, sheet, endIndex, startIndex, divideCount, _cellHelper, sheet1, length);
			}

			sheet = sheet1;
		}

		return sheet;
	}

	/**
	 * Copies the sheet's settings without its cells and gives it an empty cell case; if cloning
	 * fails, a new PageRWorkSheet without the source's settings is used and the error logged.
	 */
	private PageRWorkSheet initNewSheet(PageRWorkSheet sheet) {
		PageRWorkSheet sheet1;
		try {
			sheet1 = sheet.cloneWithoutCell();
			sheet1.setCellCase(new DefaultCellCase());
		} catch (CloneNotSupportedException e) {
			sheet1 = new PageRWorkSheet();
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return sheet1;
	}

	private void iteratorCell(CellHelper _cellHelper, int j, int divideCount, int length, PageRWorkSheet sheet,
			int startIndex, int endIndex, IntList list, boolean isRowBreak, PageRWorkSheet oldSheet) {
		Iterator iterator = oldSheet.cellIterator();
		while (iterator.hasNext()) {

			ResultCellElement cellElement = (ResultCellElement)iterator.next();
			int index = _cellHelper.getIndex(cellElement);
			int oppositeIndex = _cellHelper.getOppositeIndex(cellElement);
			int cellRowSpan = _cellHelper.getSpan(cellElement);
			int cellColumnSpan = _cellHelper.getOppositeSpan(cellElement);

			// Routes each source cell by its index to the old helpers, like processEachCell does.
			if (index < startIndex) {
				processLeftPart(list, index, _cellHelper, j, length, sheet, oppositeIndex, cellElement);
			}// 重复

			if (index >= startIndex && index <= endIndex) {
				processCenterPart(index, _cellHelper, j, divideCount, sheet, oppositeIndex, cellElement, startIndex,
                        cellRowSpan, cellColumnSpan, isRowBreak, oldSheet);
			}// 填充

			if (index > endIndex) {
				processRightPart(index, _cellHelper, j, divideCount, sheet, oppositeIndex, cellElement, startIndex,
						length, endIndex, list);
			}// 重复
		}
	}
}
