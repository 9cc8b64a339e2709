package com.fr.view.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.PE;

/**
 * An expanded box of the analysis mode: it also knows its place among the boxes its cell
 * expanded into, by which the analysis page addresses it.
 */
public class BE_ANALY extends BE {

    /**
     * Stays 0 until setBebIndex is called; AnalyBoxFactory makes boxes without setting it.
     */
    private int bebIndex;

    /**
     * @param left the left parent
     * @param up   the upper parent
     */
    public BE_ANALY(PE left, PE up) {
        super(left, up);
    }

    /** @param bebIndex the index among the boxes of its cell */
    public void setBebIndex(int bebIndex) {
        this.bebIndex = bebIndex;
    }
}
