package com.fr.view.core;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxCE_Extend;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.PE;
import com.fr.view.core.cal.BCE_ANALY;
import com.fr.view.core.cal.BCE_Extend_ANALY;
import com.fr.view.core.cal.BE_ANALY;

/**
 * Makes the boxes and cells of the analysis mode, which know their place among their cell's
 * boxes and the cells expanded under them.
 */
public class AnalyBoxFactory extends BoxFactory {

    /**
     * Overriding these three makers makes the base factory's expansion build analysis boxes and
     * cells in place of the paged ones.
     */
    protected BE newBE(PE left_pe, PE up_pe) {
        return new BE_ANALY(left_pe, up_pe);
    }

    protected BoxCE newBoxCE(Object value, BE be) {
        return new BCE_ANALY(value, be);
    }

    /**
     * The indexes become the data rows of the expanded cell, read back by getRows.
     */
    protected BoxCE_Extend newBoxCEExtend(int[] be_indexs, Object value, BE be) {
        return new BCE_Extend_ANALY(be_indexs, value, be);
    }
}
