package com.fr.report.block;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;

/**
 * The element case a sheet is made of: the grid of cells, sizes and float elements that the sheet
 * hands its element-case work to. The cells it makes by itself come from its creator.
 */
public class ElementCaseBlockImplement extends AbstractElementCase {

    private final CellElementCaseCreator creator;

    /**
     * @param creator makes the cells the case creates by itself
     */
    public ElementCaseBlockImplement(CellElementCaseCreator creator) {
        super();
        this.creator = creator;
    }

    protected CellElement createDefaultCellElementCase() {
        // The creator decides the cell's class; the default cell stands at column 0, row 0.
        return creator.createCellElement(0, 0);
    }
}
