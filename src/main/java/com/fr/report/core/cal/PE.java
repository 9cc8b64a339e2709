package com.fr.report.core.cal;

import com.fr.calculate.cell.PEProvider;
import com.fr.stable.ColumnRow;

/**
 * A calculation node linked to its left and upper parents, with a start position and its resulting
 * boxes.
 */
public interface PE extends PEProvider {
    /**
     * 获得左边的PE
     * @return 获得左边的PE。
     */
    PE getLeftPE();

    /**
     * 获得上面的PE
     * @return 获得上面的PE。
     */
    PE getUpPE();

    /**
     * 获得起点坐标
     * @return 起点坐标
     */
    ColumnRow getColumnRowFrom();

    /**
     * 获得计算结果。
     * @return 获得Box格子.
     */
    BoxCE[] getResultBoxCE();
}
