/*
 * Floating element-case block of a poly report: it runs with an SE sheet executor and reports the
 * pixel positions of its column and row boundaries, both computed by one helper from the block's
 * bounds and size list.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.TemplateReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Map;

/**
 * 浮动单元格区域格子。
 */
public class PolyECBlock extends AbstractPolyECBlock {


	/**
	 * 创建sheetExecutor
	 * @param report 报表
	 * @param polyBlock 聚合块
	 * @param dsMap ds
	 * @param bse blockSE
	 * @return sheetExecutor
	 */
	protected SheetExecutor createSheetExecutor(TemplateReport report, AbstractPolyECBlock polyBlock, Map dsMap, BlockSequenceExecutor bse) {
		// The polyBlock argument is not used; the executor is built over this block.
		return new SE(report, this, dsMap, bse);
	}

    /**
     * 获得垂直方向上的线段数组
     * @return 两个点之间的线段数组
     */
    public int[] getVerticalLine() {
        UNIT totalWidPoint = getBounds().getWidth();
        UNIT x = getBounds().getX();
        DynamicUnitList columnWidthList = getColumnWidthList_DEC();
        return getPixColRowSize(columnWidthList, totalWidPoint, x);
    }

    /**
     * 获得水平线段数组
     * @return 两个点之间的线段数组
     */
    public int[] getHorizontalLine() {
        UNIT totalHeiPoint = getBounds().getHeight();
        UNIT y = getBounds().getY();
        DynamicUnitList rowHeightList = getRowHeightList_DEC();
        return getPixColRowSize(rowHeightList, totalHeiPoint, y);
    }

    /**
     * Serves rows and columns alike despite its parameter names. Each accumulated size from index
     * 0 upward is shifted by the block's origin and converted to pixels at 96 dpi. The loop stops
     * at the first value strictly larger than the block's extent, so a boundary lying exactly on
     * the far edge is still included.
     */
    private int[] getPixColRowSize(DynamicUnitList rowList, UNIT totalLeng, UNIT yLocPoint) {
        IntList lineList = new IntList();
        int count = 0;
        while (true) {
            UNIT widthPoint = rowList.getRangeValueFromZero(count);
            if (widthPoint.subtract(totalLeng).more_than_zero()) {
                break;
            }
            // 96 dpi
            lineList.add(FU.toPixI(widthPoint.add(yLocPoint).toFU(), 96));
            count++;
        }
        return lineList.toArray();
    }

    /**
     * 克隆
     * @return 对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        PolyECBlock pecb = (PolyECBlock) super.clone();
        return pecb;
    }

    /**
     * Override equals.
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // An object that is not a PolyECBlock is never equal, whatever super.equals returns.
        return super.equals(obj) && (obj instanceof PolyECBlock);
    }

}
