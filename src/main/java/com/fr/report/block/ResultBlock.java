package com.fr.report.block;

import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;

/**
 * A calculated block of a poly sheet. Its effective size is the size its content takes after the
 * calculation (an element case grows with its expanded cells).
 */
public interface ResultBlock extends Block {

    /**
     * @return the width the content takes
     */
    UNIT getEffectiveWidth();

    /**
     * @return the height the content takes
     */
    UNIT getEffectiveHeight();

    /**
     * Puts the block's content on a sheet that holds all blocks of the poly sheet in one grid.
     *
     * @param rowLines    the positions of every row edge of the grid, sorted
     * @param columnLines the positions of every column edge of the grid, sorted
     * @param sheet       the one-grid sheet
     */
    void addElemToSheet(ArrayList<UNIT> rowLines, ArrayList<UNIT> columnLines, PolyResultWorkSheet sheet);
}
