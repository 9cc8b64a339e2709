package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A result cell whose present can be set after calculation.
 */
public interface DynamicAttrElem {

    /**
     * @param present how the cell's value is shown
     */
    void setPresent(Present present);
}
