package com.fr.calculate.cell;

import com.fr.report.cell.CellElement;

/**
 * A box element (an expansion of one template cell) as code outside the engine sees it.
 */
public interface BEProvider extends PEProvider {

    /**
     * The template cell this box element expands.
     *
     * @return the template cell
     */
    CellElement get_ce_from();
}
