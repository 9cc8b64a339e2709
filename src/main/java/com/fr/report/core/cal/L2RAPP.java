package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * 左右型扩展
 */
public class L2RAPP extends AbstractAPP {

	private SE se;

	public L2RAPP(boolean beforePoint, int count, SE se) {
		super(beforePoint, count);
		this.se = se;
	}

	/**
	 * 扩展列的表头和表体
	 * @param orignalArea_Box 原始数组坐标
	 * @param expandingArea_Box 扩展区域数组坐标
	 * @param orignalArea_Cell 原始区域
	 * @param crossArea_expand 当前区域（原始区域和扩展区域的相交区域）
	 * @return 扩展后的单元格坐标
	 */
	public ColumnRow[] boxColumnRow(Rect orignalArea_Box, Rect expandingArea_Box, Rect orignalArea_Cell, Rect crossArea_expand){
		// Returns one target position per expansion copy, all in the original top row.
		ColumnRow[] expandCRs = new ColumnRow[count];
		for (int i = 0; i < count; i++) {
			int offset = 0;
			// Inserting before the point starts at offset 0; inserting after skips one column, so
			// the first copy lands right of the original.
			if (beforePoint) {
				offset = i * (crossArea_expand.right - crossArea_expand.left + 1);
			} else {
				offset = i * (crossArea_expand.right - crossArea_expand.left + 1) + 1;
			}
			//原始区域的right(之前为left) + 偏移量 + 扩展区域左边 - 相交区域左边
			expandCRs[i] = ColumnRow.valueOf((beforePoint ? orignalArea_Cell.left : orignalArea_Cell.right) + offset + expandingArea_Box.left - crossArea_expand.left, orignalArea_Box.top);
		}
		return expandCRs;
	}
	
	/**
	 * 左右型扩展插入空白列
	 * @param orignalArea_Box 原始数组坐标
	 * @param expandingArea_Box 扩展区域数组坐标
	 * @return 实际插入的空白列数
	 */
	public int insertBlank(Rect orignalArea_Box, Rect expandingArea_Box){
		// The block's columns left..right are copied count times into the insertion point, each
		// new column tagged with the template column it copies.
		int[] block = IntList.range(expandingArea_Box.left, expandingArea_Box.right + 1);
		int[] columns = new int[block.length * count];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = block[i % block.length];
		}
		return se.getBoxCase().insertColumns(beforePoint ? orignalArea_Box.left : orignalArea_Box.right + 1, columns);
	}

}
