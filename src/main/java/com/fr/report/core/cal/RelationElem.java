package com.fr.report.core.cal;

import com.fr.report.cell.CellElement;

/**
 * 关联单元格
 * 
 */
public class RelationElem {
    private int sheetIndex;
    private CellElement cell;

    /**
     * 构造函数
     *
     * @param sheetIndex sheet索引
     * @param cell       单元格
     */
    public RelationElem(int sheetIndex, CellElement cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    /**
     * 获取sheet索引
     *
     * @return sheet索引
     */
    public int getSheetIndex() {
        return sheetIndex;
    }

    /**
     * 获取单元格
     *
     * @return 单元格
     */
    public CellElement getCell() {
        return cell;
    }

    /**
     * 重写equals
     *
     * @param obj 对象
     * @return true为相等
     */
    public boolean equals(Object obj) {
        // Cells are compared by identity, not equals, so two equal but distinct cell objects give
        // separate entries.
        return obj instanceof RelationElem && ((RelationElem) obj).sheetIndex == this.sheetIndex && ((RelationElem) obj).cell == this.cell;
    }

    /**
     * 重写hashCode
     *
     * @return hashCode
     */
    public int hashCode() {
        // Throws if the cell is null; FormulaRelation never stores a null cell.
        return this.sheetIndex + 89 * this.cell.hashCode();
    }
}
