/*
 * Cuts an element-case block down to the part inside one page rectangle and builds a clipped page
 * for it. For columns and rows separately, it compares the block's accumulated sizes with the page
 * rectangle, shifted into block coordinates. This finds the first and last index, an extra offset
 * where the page starts mid-item, and a copy of the size list with boundary items trimmed.
 * generatePage feeds both results into a ClippedECPage from StableFactory and gives it the trimmed
 * sizes in pixels.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;
import java.util.Map;

public class PolyECBlockPageGenerator extends PolyBlockPageGenerator {
	/**
	 * 构造方法
	 * @param source_report 生成的源report
	 * @param intersect 分页范围
	 * @param paperSetting 分页配置
	 * @param offsetX offsetX
	 * @param offsetY offsetY
	 * @param x 相对x
	 * @param y 相对y
	 */
	public PolyECBlockPageGenerator(ResultReport source_report, UnitRectangle intersect, PaperSettingProvider paperSetting, UNIT offsetX, UNIT offsetY, int x, int y) {
		super(source_report, intersect, paperSetting, offsetX, offsetY, x, y);
	}
	/**
	 * Per-axis result: ft holds the start and end indices, with -1 meaning not found yet; offset
	 * is the starting offset plus any overshoot; list is the working copy of sizes that gets
	 * trimmed.
	 */
	private class PageData {
		private FT ft;
		private UNIT offset;
		private DynamicUnitList list;

		public PageData(FT ft, UNIT offset, DynamicUnitList list) {
			this.ft = ft;
			this.offset = offset;
			this.list = list;
		}

		public boolean isEffective() {
			return ft.getFrom() != -1 && ft.getTo() != -1;
		}
	}

	/**
	 * Accumulated values are read from the unmodified list, so trims written into pageData.list
	 * never shift later comparisons. Example: intersectX 30, width 40, accumulated 0, 20, 50, 90
	 * at i = 0..3. At i = 2, from becomes 2 and offset grows by 20; at i = 3, 90 - 30 - 40 = 20,
	 * so to becomes 3 and item 2 of the copy shrinks by 20.
	 */
	private void findColumnRows(DynamicUnitList list, int count, int i, PageData pageData, UNIT intersectX, UNIT with) {
		UNIT arrignWith = list.getRangeValueFromZero(i);
		if (pageData.ft.getFrom() == -1) {
			UNIT subIntersectX = arrignWith.subtract(intersectX);//从当前开始找页面划分的起始点
			if (subIntersectX.equal_zero()) {
				pageData.ft.setFrom(i);
			} else if (subIntersectX.more_than_zero()) {
				pageData.ft.setFrom(i);
				//当前项的累计值已超过分页起点，在offset上累计超出的部分
				pageData.offset = pageData.offset.add(subIntersectX);
			}
		}
		if (pageData.ft.getTo() == -1) {
			UNIT sub = arrignWith.subtract(intersectX).subtract(with);//从当前开始找页面划分的截止点
			if (sub.equal_zero()) {//恰巧在表格上找到分页点
				pageData.ft.setTo(i);
			} else if (sub.more_than_zero()) {//已超过页面分割点,将前一项宽度减去超出的部分
				pageData.ft.setTo(i);
				FU fu = list.get(i - 1).subtract(sub);
				pageData.list.set(i - 1, fu);
			} else {
				// When even the last index falls short of the page end, the copy's last item is
				// set to the page width still left over.
				if (i == count - 1) {//已经到末尾了，页面宽度还未尽,记录此超出的宽度
					pageData.list.set(i, UNIT.ZERO.subtract(sub));
				}
			}
		}
	}

	private PageData initPageColumns(ResultECBlock resultECBlock) {
		DynamicUnitList changeList = resultECBlock.getColumnWidthList_DEC();
		DynamicUnitList clone;
		try {
			// The copy keeps the block's own sizes unchanged while items are trimmed; if cloning
			// fails, the error is logged and the block's own list is edited instead.
			clone = (DynamicUnitList) changeList.clone();
		} catch (CloneNotSupportedException e) {
			clone = changeList;
			FRContext.getLogger().error(e.getMessage(), e);
		}
		/*
		列宽列表的意义每项表示此列的宽度
		 */
		PageData pageData = new PageData(new FT(-1, -1), offsetX, clone);
		//intersectX意义为分页位置左上角在当前格子的坐标
		UNIT intersectX = resultECBlock.getBounds().x;
		// Page origin minus block origin gives where the page starts relative to this block.
		intersectX = intersect.x.subtract(intersectX);
		UNIT with = intersect.width;
		int count = resultECBlock.getColumnCount();
		for (int i = 0; i < count; i++) {
			findColumnRows(changeList, count, i, pageData, intersectX, with);
			// Stops once both ends are found, so later items are neither examined nor trimmed.
			if (pageData.isEffective()) {
				break;
			}
		}
		//边界处理，如没找到分页点
		if (pageData.ft.getFrom() == -1) {
			// An end never reached is set to the column count, meaning the page starts or ends
			// past the last column.
			pageData.ft.setFrom(resultECBlock.getColumnCount());
		}
		if (pageData.ft.getTo() == -1) {
			pageData.ft.setTo(resultECBlock.getColumnCount());
		}
		return pageData;
	}

	private PageData initPageRows(ResultECBlock resultECBlock) {
		DynamicUnitList changeList = resultECBlock.getRowHeightList_DEC();
		DynamicUnitList clone;
		try {
			clone = (DynamicUnitList) changeList.clone();
		} catch (CloneNotSupportedException e) {
			clone = changeList;
			FRContext.getLogger().error(e.getMessage(), e);
		}
		/*
		行高列表的意义每项表示此行的高度
		 */
		PageData pageData = new PageData(new FT(-1, -1), offsetY, clone);
		//intersectY意义为分页位置左上角在当前格子的坐标
		UNIT intersectY = resultECBlock.getBounds().y;
		// Same shift as for columns, using the y coordinates.
		intersectY = intersect.y.subtract(intersectY);
		UNIT height = intersect.height;
		int count = resultECBlock.getRowCount();
		for (int i = 0; i < count; i++) {
			findColumnRows(changeList, count, i, pageData, intersectY, height);
			if (pageData.isEffective()) {
				break;
			}
		}
		if (pageData.ft.getFrom() == -1) {
			pageData.ft.setFrom(resultECBlock.getRowCount());
		}
		if (pageData.ft.getTo() == -1) {
			pageData.ft.setTo(resultECBlock.getRowCount());
		}
		return pageData;
	}

	/**
	 * 生成报表快Page
	 * @return page
	 */
	public ClippedPageProvider generatePage(ResultECBlock resultECBlock) {
		PageData pageDataX = initPageColumns(resultECBlock);
		PageData pageDataY = initPageRows(resultECBlock);
		Map map = new HashMap();
		map.put("0", ResultReport.class);
		map.put("1", ResultElementCase.class);
		map.put("3", PaperSettingProvider.class);
		map.put("6", UNIT.class);
		map.put("7", UNIT.class);
		// The starting column index, the row and column ranges and both offsets go to the
		// ClippedECPage; the map gives declared types for argument positions 0, 1, 3, 6 and 7.
		ClippedPageProvider page = (ClippedPageProvider)
				StableFactory.getMarkedInstanceObjectFromClass("ClippedECPage", new Object[]{source_report, resultECBlock, Integer.valueOf(pageDataX.ft.getFrom()), paperSetting, new FT[]{pageDataY.ft}, new FT[]{pageDataX.ft},
						pageDataX.offset, pageDataY.offset, Integer.valueOf(x), Integer.valueOf(y)}, map, ClippedPageProvider.class);
		// Sizes come from the trimmed copies, so boundary items reflect the cut rather than the
		// block's full sizes.
		page.setColumnWidthDynamicPixList(pageDataX.list.toDynamicPixList());
		page.setRowHeightDynamicPixList(pageDataY.list.toDynamicPixList());
		return page;
	}
}
