package com.fr.report.core.cal;

import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.cell.CellElement;

import java.util.List;

/**
 * @see CellElement
 * @see PE
 *      <p>
 *      BoxCE即箱子中的单元格
 */
public interface BoxCE extends CellElement, PE, BoxCEProvider {
    @Override
    void mark_result_index(int rindex);

    @Override
    int get_result_index();

    /**
     * @return BoxElement
     */
    BE getBeFrom();

    /**
     * @param be BoxElement
     */
    void setBeFrom(BE be);

    /**
     * Formula used to compute this cell's box value.
     */
    Object getBoxValueFormula();

    /**
     * @return boolean
     */
    boolean isWrite();

    /**
     * 目的是在计算的最后，根据 son_bes 生成BE，从而生成CE的BOX.
     *
     * @param be BoxElement
     */
    void addLeftSonBe(BE be);

    /**
     * @return List
     */
    List getLeftSonBes();

    /**
     * Replaces the collected left son list wholesale.
     */
    void setLeftSonBe(List sonbes);

    @Override
    public Present getPresent();
}
