package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * An element that says how it expands when calculated.
 */
public interface ExpandAttrElem {

    /**
     * @return how the element expands, or null for the defaults
     */
    CellExpandAttr getCellExpandAttr();
}
