package com.fr.report.cell;

/**
 * Base of the cells of a form's element case result.
 */
public abstract class AbstractFormCellElement extends AbstractCellElement implements ResultCellElement {

    private static final long serialVersionUID = 1L;

    /**
     * No state of its own; place, value and attributes come from the common cell.
     */
    protected AbstractFormCellElement() {
    }
}
